package monitor

import rs.lib.mp.task.Task

/**
 * Watches running tasks.
 */
class TaskMonitor {
    /**
     * A task the monitor watches started or finished.
     */
    class Event(type: String, val task: Task) : rs.lib.mp.event.Event(type)
}
