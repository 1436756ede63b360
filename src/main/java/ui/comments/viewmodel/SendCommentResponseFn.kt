package ui.comments.viewmodel

import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block that posts a top-level comment to the view model's thread.
 */
internal class SendCommentResponseFn(
    private val viewModel: CommentsViewModel,
    private val text: String,
) : suspend (CoroutineScope) -> Comment {
    override suspend fun invoke(p1: CoroutineScope): Comment {
        // Top-level comment: the parent id is left at its default
        return viewModel.repository.sendReply(
            threadId = viewModel.threadId,
            text = text
        )
    }
}
