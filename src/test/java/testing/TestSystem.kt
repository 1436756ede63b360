package testing

import android.os.Looper
import app.system.RsSystemContext
import core.ThreadHub
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.task.Task
import yo.lib.mp.model.YoModel

/**
 * The app's system context for a test. It lives as long as the JVM, but Robolectric resets the
 * main looper between tests: a deferred flush that an earlier test posted and never ran is gone,
 * and the main deferrer would wait for it forever. start() runs what is still queued there.
 */
object TestSystem {
    fun start() {
        RsSystemContext.initialize(RuntimeEnvironment.getApplication())
        // Posts the flush again on the new main looper, so work still queued in the deferrer runs.
        ThreadHub.getMainThread().getDeferrer().scheduleFlush()
    }

    /**
     * Starts the task and runs the main looper until it finishes (worker threads run meanwhile).
     */
    fun <T : Task> runToEnd(task: T): T {
        task.start()
        // Fails with "timed out" after about 10 s if the task never finishes.
        runUntil { task.isFinished }
        return task
    }

    /**
     * Runs the main looper until [condition] holds (worker threads run meanwhile), at most 10 s.
     */
    fun runUntil(condition: () -> Boolean) {
        for (i in 0 until 2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /**
     * The app model's startup load, once for all tests of the JVM.
     */
    fun loadModel() {
        start()
        // The model stays loaded for the JVM, so a finished load is not run again.
        if (!YoModel.loadTask.isFinished) runToEnd(YoModel.loadTask)
    }
}
