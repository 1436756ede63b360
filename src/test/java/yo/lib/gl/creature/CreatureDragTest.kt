/*
 * Checks dragging a walking street figure on the town stage. A press that the stage's hit test
 * finds on a figure, followed by pointer moves, lifts the figure by the pointer's vertical offset.
 * While it is held, a drag script takes the place of its walk script and it keeps its place. After
 * release it falls back to its ground height, gets the same walk script back and walks on.
 */
package yo.lib.gl.creature

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.PointerEvent
import testing.LandscapeStage
import yo.lib.gl.town.creature.StreetWalkScript
import yo.lib.gl.town.man.Man
import yo.lib.gl.town.street.StreetLife
import yo.lib.mp.model.landscape.NativeLandscapeIds

@RunWith(RobolectricTestRunner::class)
class CreatureDragTest {
    @Test
    fun aLiftedCreatureFollowsThePointerAndFallsBackOnRelease() {
        val town = LandscapeStage(NativeLandscapeIds.ID_LANDSCAPE_TOWN)
        town.setTime(1734337800000L) // 2024-12-16 08:30, when most people walk
        val street = town.view.parts.filterIsInstance<StreetLife>().single()
        // Street life starts asynchronously, so this polls up to 400 times, idling the main looper
        // with 5 ms sleeps; it does not fail by itself, and a timeout shows up only in the
        // assertions below.
        for (i in 0 until 400) {
            if (street.isStarted) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Play lets the walkers move during the simulated time advanced below.
        town.view.setPlay(true)
        advance(100)

        // Press on someone walking in view, then drag up: sideways within the slop, then up 60 px.
        val man = street.container.children.filterIsInstance<Man>().first { it.screenX in 100f..1500f }
        val x = man.screenX
        val y = man.screenY - 5
        // The hit test reads world transforms, so they are refreshed after the frames above.
        town.stage.updateWorldTransform()
        val creature = town.stage.hitTest(Point(x, y)) as Creature
        val walk = creature.getScript() as StreetWalkScript
        val groundY = creature.worldY
        val startX = creature.worldX
        val startScreenY = creature.screenY
        town.stage.dispatchPointerEvent(PointerEvent(PointerEvent.DOWN, x, y))
        town.stage.dispatchPointerEvent(PointerEvent(PointerEvent.MOVE, x + 3, y - 4))
        town.stage.dispatchPointerEvent(PointerEvent(PointerEvent.MOVE, x + 3, y - 60))
        // The figure follows the whole offset from the press point: the pointer is 60 px above
        // that point, so the figure is 60 px up, and the 4 px moved inside the slop are not lost.
        assertEquals(startScreenY - 60, creature.screenY, 0.01f)
        town.stage.dispatchPointerEvent(PointerEvent(PointerEvent.MOVE, x + 3, y - 100))
        assertEquals(startScreenY - 100, creature.screenY, 0.01f)

        // Held up there, it neither walks on nor falls.
        advance(2000)
        // A tolerance of 0 shows that walking stopped entirely while the figure is held.
        assertEquals(startX, creature.worldX, 0f)
        assertEquals(startScreenY - 100, creature.screenY, 0.01f)
        assertTrue(creature.getScript() is CreatureDragScript)

        // Released, it falls back to the ground, then walks on.
        town.stage.dispatchPointerEvent(PointerEvent(PointerEvent.UP, x + 3, y - 100))
        advance(1000)
        // One simulated second is enough to land on exactly the recorded height, with a tolerance
        // of 0.
        assertEquals(groundY, creature.worldY, 0f)
        assertEquals(walk, creature.getScript())
        advance(1000)
        // A changed x shows that the walk went on after landing.
        assertNotEquals(startX, creature.worldX)
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
