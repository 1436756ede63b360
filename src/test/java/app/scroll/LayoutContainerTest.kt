/*
 * Checks that LayoutContainer with a row layout places its children only once the main looper
 * runs, not when addChild is called, and that it lays them out again after a child's text changes.
 */
package app.scroll

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import core.ThreadHub
import k7.RowLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import text.TextField

@RunWith(RobolectricTestRunner::class)
class LayoutContainerTest {
    @Test
    fun laysChildrenOutInARowWithSpacingOnTheNextFrame() {
        TestSystem.start()
        val stage = Stage(MpPixiRenderer(ThreadHub.getMainThread()))
        // Text is 9.6 wide per character at the default font size.
        val first = TextField().apply { setText("abcde") }
        val second = TextField().apply { setText("ab") }
        val container = LayoutContainer(RowLayout().apply { setSpacing(10f) })
        container.addChild(first)
        container.addChild(second)
        stage.addChild(container)
        assertEquals(0f, second.getX(), 0f)
        shadowOf(Looper.getMainLooper()).idle()
        // The first child is 5 × 9.6 = 48 wide, and the spacing of 10 puts the second child at 58.
        assertEquals(58f, second.getX(), 0.01f)
        assertEquals(48f + 10f + 19.2f, container.width, 0.01f)
        first.setText("a")
        shadowOf(Looper.getMainLooper()).idle()
        // After the first child shrinks to one character, the second moves to 9.6 + 10 = 19.6.
        assertEquals(19.6f, second.getX(), 0.01f)
    }
}
