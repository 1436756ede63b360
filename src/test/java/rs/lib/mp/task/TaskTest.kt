/*
 * Checks the Task lifecycle with Step, a task that logs its start and finishes only when the test
 * calls done() or errorFinish(). Each Step logs into events, so the expected lists show the order
 * in which a CompositeTask starts and ends its children. Further cases cover error propagation,
 * ignored errors, cancelling a parent with its children, an empty composite, and a task whose
 * doRun runs on a worker while its finish is seen on the main thread.
 */
package rs.lib.mp.task

import testing.TestSystem
import android.os.Looper
import core.ThreadHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.RsError

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    private val events = ArrayList<String>()

    @Before
    fun setUp() {
        TestSystem.start()
    }

    /** A task that finishes only when the test says so. */
    private inner class Step(val id: String) : Task() {
        override fun doStart() {
            events.add("start $id")
        }

        /**
         * Registered at construction, so the finish is logged however the task ends: by done(), by
         * an error or by a cancel.
         */
        init {
            onFinishSignal.add { events.add("finish $id") }
        }
    }

    @Test
    fun compositeRunsSuccessiveChildrenAndFinishesOnce() {
        val a = Step("a")
        val b = Step("b")
        val composite = CompositeTask()
        composite.add(a)
        // SUCCESSIVE makes b wait until a has finished, so only 'start a' is logged after start().
        composite.add(b, false, Task.SUCCESSIVE)
        var finishes = 0
        composite.onFinishSignal.add { finishes++ }
        composite.start()
        assertEquals(listOf("start a"), events)
        a.done()
        assertEquals(listOf("start a", "finish a", "start b"), events)
        assertFalse(composite.isFinished)
        b.done()
        // A second done() on a finished child must not end the composite again, so finishes stays
        // 1.
        b.done()
        assertEquals(1, finishes)
        assertTrue(composite.isSuccess)
    }

    @Test
    fun childErrorReachesParentUnlessIgnored() {
        val failing = Step("failing")
        val other = Step("other")
        val optional = Step("optional")
        val composite = CompositeTask()
        // The true flag ignores this child's errors, so its failure leaves the composite running.
        composite.add(optional, true)
        composite.add(failing)
        composite.add(other)
        composite.start()
        optional.errorFinish(RsError("ignored", "Ignored"))
        assertTrue(composite.isRunning)
        val error = RsError("loadError", "Error")
        failing.errorFinish(error)
        // The failing child's error becomes the composite's error as the same object, and the
        // sibling still running is cancelled.
        assertSame(error, composite.error)
        assertFalse(composite.isSuccess)
        assertTrue(other.isCancelled)
    }

    @Test
    fun cancelEndsParentAndChildren() {
        val child = Step("child")
        val composite = CompositeTask()
        composite.add(child)
        composite.start()
        composite.cancel()
        assertTrue(composite.isCancelled && composite.isFinished)
        assertTrue(child.isCancelled)
        // A cancelled child logs its finish as well.
        assertEquals(listOf("start child", "finish child"), events)
        val empty = CompositeTask()
        // With no children, the composite succeeds as soon as it starts.
        empty.start()
        assertTrue(empty.isSuccess)
    }

    @Test
    fun runControllerTaskRunsOnWorkerAndFinishesOnMain() {
        var runThread: Thread? = null
        // Built on the worker controller, so doRun runs there and not on the main thread.
        val task = object : Task(ThreadHub.workerThread()) {
            override fun doRun() {
                runThread = Thread.currentThread()
            }
        }
        var finishThread: Thread? = null
        task.onFinishSignal.add { finishThread = Thread.currentThread() }
        task.start()
        // Polls up to 200 times. Idling the main looper lets the finish run on the main thread,
        // and the sleep gives the worker time.
        for (i in 0 until 200) {
            if (task.isFinished) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(task.isSuccess)
        assertNotSame(Looper.getMainLooper().thread, runThread)
        assertSame(Looper.getMainLooper().thread, finishThread)
    }
}
