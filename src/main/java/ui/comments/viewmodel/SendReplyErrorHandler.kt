/*
 * Coroutine exception handler that prints the error and clears the loading and sending flags,
 * without notifying the user or resetting the repository as SendReplyFailureHandler does.
 */
package ui.comments.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SendReplyErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CommentsViewModel,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.isLoading.value = false
        viewModel.isSending.value = false
    }
}
