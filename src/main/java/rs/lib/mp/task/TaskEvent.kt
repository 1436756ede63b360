package rs.lib.mp.task

import rs.lib.mp.event.Event

/**
 * Dispatched once by [Task.onFinishSignal] when the task ends, whether done, failed or cancelled.
 */
class TaskEvent(val task: Task) : Event("finish")
