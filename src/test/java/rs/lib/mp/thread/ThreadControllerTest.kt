/*
 * Checks ThreadHub's thread controllers. Work posted to the worker runs on its thread, where
 * ControllerRegistry.currentController names the worker; the main thread maps to the main
 * controller, and a bare thread maps to null. Further cases show checkThread refusing a foreign
 * thread, ControllerTask folding several schedule() calls into one run per main looper pass, and
 * dispose() unregistering the main controller.
 */
package rs.lib.mp.thread

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import core.MpRunnable
import core.ThreadHub
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThreadControllerTest {
    @Before
    fun setUp() {
        TestSystem.start()
    }

    @Test
    fun workPostedToWorkerRunsOnItsThreadAndRegistryFindsIt() {
        val worker = ThreadHub.workerThread()
        // The latch makes the test wait up to 5 seconds for the posted block, and the values the
        // block sets are read only after the await.
        val latch = CountDownLatch(1)
        var found: ThreadController? = null
        var onItsThread = false
        worker.post {
            found = ControllerRegistry.currentController
            onItsThread = worker.isCurrentThread()
            latch.countDown()
        }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertSame(worker, found)
        assertTrue(onItsThread)
        assertSame(ThreadHub.getMainThread(), ControllerRegistry.currentController)
        // Starts as the worker, so the null assertion proves the bare thread overwrote it.
        var other: ThreadController? = worker
        val thread = Thread { other = ControllerRegistry.currentController }
        thread.start()
        thread.join()
        assertNull(other)
    }

    @Test(expected = IllegalThreadStateException::class)
    fun checkThreadRefusesAnotherThread() {
        // Called from the test thread, which the first test shows is the main thread and not the
        // worker's, so checkThread must throw IllegalThreadStateException.
        val worker = ThreadHub.workerThread() as ThreadControllerBase
        assertTrue(!worker.isCurrentThread())
        worker.checkThread()
    }

    @Test
    fun deferredCallRunsOncePerFrame() {
        var runs = 0
        val task = ControllerTask(MpRunnable { runs++ }, "test")
        // each schedule() asks for a run; the requests of one frame share it
        task.schedule()
        task.schedule()
        task.schedule()
        assertEquals(0, runs)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runs)
        task.schedule()
        // unschedule() withdraws the pending request, so the next pass runs nothing and runs stays
        // 1.
        task.unschedule()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runs)
    }

    @Test
    fun disposeUnregistersTheMainThread() {
        val main = RsSystemContext.get().dispatcher
        // After this dispatcher is disposed, the test thread maps to no controller.
        main.dispose()
        try {
            assertNull(ControllerRegistry.currentController)
        } finally {
            // Registered again in finally, so later tests still find a main controller even when
            // the assertion fails.
            ControllerRegistry.register(main, Looper.getMainLooper().thread)
        }
    }
}
