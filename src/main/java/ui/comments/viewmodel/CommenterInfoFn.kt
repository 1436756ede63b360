/*
 * Coroutine block that loads the current commenter's info from the repository and returns it,
 * which may be null.
 */
package ui.comments.viewmodel

import kotlinx.coroutines.CoroutineScope
import model.CommenterInfo

internal class CommenterInfoFn(
    private val viewModel: CommentsViewModel,
) : suspend (CoroutineScope) -> CommenterInfo? {
    override suspend fun invoke(p: CoroutineScope): CommenterInfo? {
        return viewModel.repository.loadCommenterInfo()
    }
}
