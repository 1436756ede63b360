package rs.lib.mp.task

import rs.lib.mp.event.EventStream
import rs.lib.mp.event.RsEvent

/**
 * Watches tasks (saves, writes) while watching is on: finished when none of them is still
 * running. [onFinishSignal] is dispatched each time the last of them finishes.
 */
class WorkWatcher {
    @JvmField
    val onFinishSignal = EventStream<RsEvent>()
    private val tasks = ArrayList<Task>()
    private var watching = false

    fun setWatcher(value: Boolean) {
        watching = value
    }

    fun add(task: Task) {
        // Each task counts once. Tasks that arrive while watching is off, or that have already
        // finished, are never counted.
        if (!watching || task.isFinished || tasks.contains(task)) return
        tasks.add(task)
        task.onFinishSignal.addOnce { onTaskFinish(task) }
    }

    fun isFinished(): Boolean = tasks.isEmpty()

    private fun onTaskFinish(task: Task) {
        tasks.remove(task)
        // Sent on each change to empty. It is never sent if no task was added.
        if (tasks.isEmpty()) onFinishSignal.dispatch(RsEvent())
    }
}
