/*
 * Runs the repository's block-user request for one comment's author as a coroutine block and
 * returns the Boolean it reports.
 */
package ui.comments.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class BlockUserResultFn(
    private val viewModel: CommentsViewModel,
    private val comment: Comment,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(p1: CoroutineScope): Boolean {
        return viewModel.repository.blockUser(
            authorId = comment.author.id,
            commentId = comment.id
        )
    }

}
