/*
 * Coroutine exception handler for a failed comment send. It prints the error, stops loading and
 * sets the view model's error flag. It then signals RequestState.ERROR to onStateChange and shows
 * a generic localized error through onError.
 */
package ui.comments.viewmodel

import common.Message
import common.RequestState
import x6.Localization
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SendCommentErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CommentsViewModel,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.isLoading.value = false
        viewModel.hasError.value = true
        viewModel.onStateChange?.invoke(RequestState.ERROR)
        viewModel.onError?.invoke(Message(Localization.get("Error"), false))
    }
}
