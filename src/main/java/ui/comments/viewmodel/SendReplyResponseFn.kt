/*
 * Coroutine block that posts text as a reply within the view model's thread, with the given
 * comment's id as parent, and returns the Comment the repository gives back.
 */
package ui.comments.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class SendReplyResponseFn(
    private val viewModel: CommentsViewModel,
    private val text: String,
    private val comment: Comment,
) : suspend (CoroutineScope) -> Comment {
    override suspend fun invoke(p1: CoroutineScope): Comment {
        return viewModel.repository.sendReply(
            threadId = viewModel.threadId,
            text = text,
            parentId = comment.id
        )
    }
}
