/*
 * Coroutine exception handler for comment loading that prints the error and sends null comments
 * through applyCommentsResult, so the caller's callback is reached by the same path a real result
 * takes.
 */
package ui.comments.viewmodel

import common.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoadCommentsErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CommentsViewModel,
    private val callback: (Resource<List<Comment>>) -> Unit,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.applyCommentsResult(comments = null, callback = callback)
    }
}
