package rs.lib.mp.task

/**
 * A task that finishes when its owner calls done() or errorFinish(), for work that ends on an
 * event outside the task.
 */
class CompletableTask : Task()
