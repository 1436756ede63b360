/*
 * Coroutine exception handler that prints the failure and passes null to setComments, the same
 * call LoadCommentsCallback makes when a load fails or returns nothing.
 */
package ui.comments.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ClearErrorHandlerV(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CommentsViewModel,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.setComments(result = null)
    }
}
