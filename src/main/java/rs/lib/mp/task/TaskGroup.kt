package rs.lib.mp.task

/**
 * The name Java callers use for [CompositeTask].
 */
class TaskGroup : CompositeTask()
