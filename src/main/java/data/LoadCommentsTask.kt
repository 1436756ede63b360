package data

import core.ThreadHub
import rs.lib.mp.task.Task
import ui.comments.viewmodel.Comment

/**
 * Loads the first page of a landscape's comments on the worker thread; [comments] stays null when
 * the request fails.
 */
class LoadCommentsTask(
    private val repository: CommentsRepository,
    private val threadId: String
) : Task(ThreadHub.workerThread()) {
    /**
     * Null until doRun returns, and written only by doRun.
     */
    var comments: List<Comment>? = null
        private set

    override fun doRun() {
        // An exception from the request leaves comments null.
        comments = repository.loadComments(threadId)
    }
}
