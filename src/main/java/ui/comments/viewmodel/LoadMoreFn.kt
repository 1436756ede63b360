package ui.comments.viewmodel

import common.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class LoadMoreFn(
    private val onResult: (Resource<List<Comment>>) -> Unit,
    private val viewModel: CommentsViewModel,
    private val comment: Comment,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Emits loading first, runs the request on the IO dispatcher, then applies the result.
     */
    override suspend fun invoke(p: CoroutineScope) {
        // Report the loading state before the request starts
        onResult(Resource.loading())
        val value = withContext(Dispatchers.IO, LoadMoreResponseFn(viewModel, comment))
        viewModel.applyCommentsResult(comments = value, callback = onResult)
    }
}
