/*
 * Holds the shared thread-check and disposal logic for controllers, bound to the thread that
 * constructs the instance. When called from another thread, checkThread records the threads
 * involved with CrashReporter and then throws.
 */
package rs.lib.mp.thread

import core.CrashReporter
import core.ThreadHub

abstract class ThreadControllerBase : ThreadController {
    private var disposed: Boolean = false
    override fun checkThread() {
        if (isCurrentThread()) return
        CrashReporter.putValue("thread", thread.toString())
        CrashReporter.putValue("currentThread", Thread.currentThread().toString())
        CrashReporter.putValue("mainThread", (ThreadHub.getMainThread() as ThreadControllerBase).thread.toString())
        throw IllegalThreadStateException("Unexpected thread")
    }

    override val dispatcher by lazy { ThreadHub.dispatcher() }
    override val backgroundDispatcher by lazy {
        ThreadHub.backgroundDispatcher()
    }

    /**
     * Captured at construction, so a controller must be created on the thread it controls.
     */
    private val thread = Thread.currentThread()

    val threadInit: Thread
        get() = thread

    @Synchronized
    override fun markDisposed(value: Boolean) {
        disposed = true
    }

    /**
     * Once disposed, every thread counts as current, so checkThread passes and callers of
     * runOrPost run inline.
     */
    override fun isCurrentThread(): Boolean {
        return isDisposed() ||  thread == Thread.currentThread()
    }

    @Synchronized
    override fun isDisposed(): Boolean {
        return disposed
    }


    override fun toString(): String {
        return "thread=" + thread + ", this=" + super.toString()
    }
}
