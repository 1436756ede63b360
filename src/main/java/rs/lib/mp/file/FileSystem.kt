package rs.lib.mp.file

import rs.lib.mp.task.Task
import rs.lib.mp.task.WorkWatcher

/**
 * The tasks that write into the app's file caches: [runningFileTasks] is finished when none of
 * them runs, so that a purge of the caches can wait for it.
 */
object FileSystem {
    @JvmField
    val runningFileTasks = WorkWatcher().apply { setWatcher(true) }

    @JvmStatic
    fun add(task: Task) {
        // A purge waiting on runningFileTasks waits for this task too.
        runningFileTasks.add(task)
    }
}
