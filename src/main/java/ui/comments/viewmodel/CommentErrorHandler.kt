/*
 * Coroutine exception handler that prints the failure, turns off the view model's loading flag and
 * then sends a generic localized error message to onError, if a listener is set.
 */
package ui.comments.viewmodel

import common.Message
import x6.Localization
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CommentErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CommentsViewModel,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.isLoading.value = false
        viewModel.onError?.invoke(Message(Localization.get("Error"), false))
    }
}
