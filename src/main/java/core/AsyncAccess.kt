package core

import common.TaskQueue
import rs.lib.mp.task.Task

/**
 * Access to what [task] loads: work waits for the task, which starts with the first work.
 */
class AsyncAccess(private val task: Task) : TaskQueue {
    override fun isReady(): Boolean = task.isFinished

    override fun enqueue(work: MpRunnable) {
        if (task.isFinished) {
            work.run()
            return
        }
        // Registered before the start, so a task that finishes at once still runs the work.
        task.onFinishSignal.addOnce { work.run() }
        // Later work only waits; the task is started once.
        if (!task.isStarted) {
            task.start()
        }
    }
}
