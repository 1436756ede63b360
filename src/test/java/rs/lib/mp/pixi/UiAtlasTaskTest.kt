/*
 * Runs UiAtlasTask to its end with TestSystem.runToEnd and checks both outcomes. With dpi set to 4
 * the atlas loads with a texture 16 wide; without that setting the same task fails with error id
 * 'error'.
 */
package rs.lib.mp.pixi

import testing.TestSystem
import core.ThreadHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiAtlasTaskTest {
    @Test
    fun loadsTheAtlasImageOfTheDensityFromTheAssets() {
        TestSystem.start()
        val task = UiAtlasTask(MpPixiRenderer(ThreadHub.getMainThread()), "ui", 2)
        task.dpi = 4
        TestSystem.runToEnd(task)
        assertTrue(task.isSuccess)
        assertEquals(16f, task.getAtlas()!!.frame.width)
        val missing = UiAtlasTask(MpPixiRenderer(ThreadHub.getMainThread()), "ui", 2)
        TestSystem.runToEnd(missing)
        assertEquals("error", missing.error?.id)
    }
}
