package common

import core.MpRunnable

/**
 * Runs work once the model it waits for is ready.
 */
interface TaskQueue {
    /**
     * True once enqueued work would run at once rather than later.
     */
    fun isReady(): Boolean

    /**
     * Runs [work] when ready, at once when already so.
     */
    fun enqueue(work: MpRunnable)
}
