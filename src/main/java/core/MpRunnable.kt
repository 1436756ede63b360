package core

/**
 * Work handed to a thread controller or a deferred task.
 */
fun interface MpRunnable {
    /**
     * The work itself; any state it needs travels in the object.
     */
    fun run()
}
