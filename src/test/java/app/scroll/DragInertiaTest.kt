/*
 * Drives DragInertia through a simulated fling and checks the inertia events it sends afterwards.
 * fling presses, makes five moves 8 px apart and 16 ms apart, then starts the inertia. advance
 * moves both the real clock and the main looper, so the inertia can measure a nonzero speed and
 * its ticker can fire. One test checks that the strengths shrink and then stop, and the other
 * checks that reset ends them at once.
 */
package app.scroll

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.PointerEvent

@RunWith(RobolectricTestRunner::class)
class DragInertiaTest {
    @Before
    fun setUp() {
        TestSystem.start()
    }

    /** The ticker runs on the looper's clock, the inertia measures the wall clock: both advance. */
    private fun advance(ms: Long) {
        // Only whole 16 ms steps are taken: advance(50) runs 3 steps, which is 48 ms, and any
        // value under 16 runs none.
        for (i in 0 until ms / 16) {
            Thread.sleep(16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    private fun fling(inertia: DragInertia) {
        inertia.beginDrag(PointerEvent(PointerEvent.DOWN, 0f, 0f))
        for (i in 1..5) {
            advance(16)
            inertia.updateDrag(PointerEvent(PointerEvent.MOVE, i * 8f, 0f))
        }
        inertia.beginInertia()
    }

    @Test
    fun flingKeepsMovingSlowsDownAndStops() {
        val inertia = DragInertia()
        val moves = ArrayList<Float>()
        inertia.inertiaEvents.add { moves.add(it.getStrength()) }
        fling(inertia)
        advance(100)
        assertTrue(moves.size > 3)
        // Reading moves[3] relies on the assertion above, which guarantees at least four events.
        assertTrue(moves.first() > 0f && moves[3] < moves.first())
        advance(3000)
        val count = moves.size
        advance(200)
        // No event arrived in the last 200 ms, so the inertia had stopped within about 3.1 s of
        // the fling.
        assertEquals(count, moves.size)
        assertTrue(moves.last() < moves.first() / 10)
    }

    @Test
    fun newPressStopsTheInertia() {
        val inertia = DragInertia()
        var moves = 0
        inertia.inertiaEvents.add { moves++ }
        fling(inertia)
        advance(50)
        inertia.reset()
        val count = moves
        advance(200)
        assertEquals(count, moves)
    }
}
