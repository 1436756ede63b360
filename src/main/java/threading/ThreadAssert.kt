package threading

import core.ThreadHub

/**
 * Checks that code runs on the thread it is written for; a check that fails throws.
 */
object ThreadAssert {
    /**
     * Delegates to the main thread's own check.
     */
    @JvmStatic
    fun assertMainThread() {
        ThreadHub.getMainThread().checkThread()
    }

    /**
     * The same check as [assertMainThread], under the name some callers use.
     */
    @JvmStatic
    fun check() = assertMainThread()

    /**
     * For work that blocks, such as database access, which must stay off the main thread.
     */
    @JvmStatic
    fun assertBackgroundThread() {
        // Any thread other than the main one passes.
        if (ThreadHub.getMainThread().isCurrentThread()) {
            throw IllegalStateException("Called on the main thread")
        }
    }
}
