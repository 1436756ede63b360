/*
 * Counts doLayout calls on a LayoutBox subclass to check when layout runs. setSize only marks the
 * box, and the layout happens once on the next frame, which nextFrame() produces by idling the
 * main looper for a Stage built on the main thread's renderer. Boxes that are off the stage or
 * hidden are skipped until they are on it and visible again.
 */
package rs.lib.mp.gl.display

import testing.TestSystem
import android.os.Looper
import core.ThreadHub
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage

@RunWith(RobolectricTestRunner::class)
class LayoutBoxTest {
    private lateinit var stage: Stage

    private class Box : LayoutBox() {
        /**
         * Incremented by each doLayout; the tests compare it with the number of frames in which a
         * layout was due.
         */
        var layouts = 0

        override fun doLayout() {
            layouts++
            // a parent lays its child out to its own width
            for (child in children) (child as LayoutBox).setSize(width / 2, height)
        }
    }

    @Before
    fun setUp() {
        TestSystem.start()
        stage = Stage(MpPixiRenderer(ThreadHub.getMainThread()))
    }

    private fun nextFrame() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun layoutRunsOnTheNextFrameOncePerFrame() {
        val root = Box()
        val child = Box()
        root.addChild(child)
        stage.addChild(root)
        root.setSize(100f, 50f)
        // Two size changes in one frame give a single layout at the last size, so the child gets
        // 200 / 2 = 100.
        root.setSize(200f, 50f)
        assertEquals(0, root.layouts)
        nextFrame()
        assertEquals(1, root.layouts)
        assertEquals(100f, child.width)
        // The child's size, set inside the parent's layout, is laid out in the same frame.
        assertEquals(1, child.layouts)
        nextFrame()
        // Nothing changed since the last frame, so no new layout runs.
        assertEquals(1, root.layouts)
    }

    @Test
    fun hiddenOrOffStageBoxIsNotLaidOut() {
        val box = Box()
        box.setSize(100f, 50f)
        // The box is not on a stage yet: its size is set but no layout runs.
        nextFrame()
        assertEquals(0, box.layouts)
        stage.addChild(box)
        nextFrame()
        assertEquals(1, box.layouts)
        box.setVisible(false)
        box.setSize(300f, 50f)
        nextFrame()
        // The size changed while the box was hidden; that layout is held back and runs only once
        // the box is visible again.
        assertEquals(1, box.layouts)
        box.setVisible(true)
        nextFrame()
        assertEquals(2, box.layouts)
    }
}
