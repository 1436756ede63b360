/*
 * Coroutine block that asks the repository for more comments under the given parent in the view
 * model's current thread and returns the list.
 */
package ui.comments.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadMoreResponseFn(
    private val viewModel: CommentsViewModel,
    private val comment: Comment,
) : suspend (CoroutineScope) -> List<Comment> {
    override suspend fun invoke(p1: CoroutineScope): List<Comment> {
        return viewModel.repository.loadMore(
            threadId = viewModel.threadId,
            parent = comment
        )
    }
}
