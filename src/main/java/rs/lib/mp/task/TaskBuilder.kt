package rs.lib.mp.task

/**
 * Makes a task when one is wanted.
 */
fun interface TaskBuilder {
    /**
     * Lets a task be made only when it is wanted, since a task starts once.
     */
    fun build(): Task
}
