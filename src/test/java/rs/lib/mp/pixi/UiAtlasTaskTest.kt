package rs.lib.mp.pixi

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import core.ThreadHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiAtlasTaskTest {
    /** The task loads on the worker thread and finishes on the main one. */
    private fun runToEnd(task: UiAtlasTask) {
        task.start()
        for (i in 0 until 200) {
            if (task.isFinished) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun loadsTheAtlasImageOfTheDensityFromTheAssets() {
        TestSystem.start()
        val task = UiAtlasTask(MpPixiRenderer(ThreadHub.getMainThread()), "ui", 2)
        task.dpi = 4
        runToEnd(task)
        assertTrue(task.isSuccess)
        assertEquals(16f, task.getAtlas()!!.frame.width)
        val missing = UiAtlasTask(MpPixiRenderer(ThreadHub.getMainThread()), "ui", 2)
        runToEnd(missing)
        assertEquals("error", missing.error?.id)
    }
}
