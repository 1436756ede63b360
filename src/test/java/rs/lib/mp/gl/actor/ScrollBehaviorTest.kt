/*
 * Drives a ScrollBehavior from a Ticker, advancing Robolectric's main looper clock, and checks
 * where the actor stops and how depth orders it. The behavior moves the near actor until its
 * screen x reaches endX, then fires onFinishSignal. The far actor only serves as a partner for
 * depth sorting.
 */
package rs.lib.mp.gl.actor

import testing.TestSystem
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.Container
import time.Ticker

@RunWith(RobolectricTestRunner::class)
class ScrollBehaviorTest {
    private lateinit var ticker: Ticker

    @Before
    fun setUp() {
        TestSystem.start()
        ticker = Ticker(10)
        // The ticker is started here and handed to the behavior; advance() lets its ticks run
        // through the main looper.
        ticker.start()
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun actor(z: Float, vx: Float) = Actor().apply {
        setSize(10f, 10f)
        worldZ = z
        this.vx = vx
    }

    @Test
    fun actorsScrollToTheEndAndStayOrderedByDepth() {
        val projector = Projector(100f, 0f, 20f)
        val near = actor(10f, 200f)
        near.projector = projector
        val far = actor(40f, -100f)
        val street = Container()
        street.addChild(near)
        street.addChild(far)
        val walk = ScrollBehavior(near)
        walk.startX = 0f
        walk.endX = 200f
        walk.ticker = ticker
        var finished = false
        walk.onFinishSignal.add { finished = true }
        // The first 300 ms take the actor past world x 90 without finishing, and the next 300 ms
        // reach the end.
        near.worldX = 45f
        walk.start()
        advance(300)
        assertTrue(near.worldX > 90f && !finished)
        advance(300)
        assertTrue(finished)
        // the screen end is converted to world x at the actor's depth, widened by half its width
        assertEquals(155f, near.worldX, 0.01f)
        assertEquals(200f + 10f, near.screenX, 0.01f)
        PseudoZSorter.sortByPseudoZ(street)
        // far has worldZ 40 and near 10, so far comes first. Setting near's worldZ to 80 is enough
        // to swap them.
        assertEquals(listOf(far, near), street.children)
        near.worldZ = 80f
        PseudoZSorter.sortByPseudoZ(street)
        assertEquals(listOf(near, far), street.children)
    }
}
