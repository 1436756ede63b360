package rs.lib.mp.task

/**
 * A task that runs [callback] when it starts and then finishes.
 */
class CallbackTask(private val callback: () -> Unit) : Task() {
    /**
     * Finishes inside start() itself, so start() returns with the task finished.
     */
    override fun doStart() {
        callback()
        done()
    }
}
