package rs.lib.mp.task

import rs.lib.mp.thread.ThreadController

/**
 * A task whose doRun() runs on [thread], usually the background worker.
 */
open class WorkerTask(thread: ThreadController) : Task(thread)
