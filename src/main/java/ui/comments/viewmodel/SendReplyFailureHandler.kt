/*
 * Coroutine exception handler for a failed reply that prints the error, clears the loading and
 * sending flags, resets the repository and shows a generic localized error.
 */
package ui.comments.viewmodel

import common.Message
import x6.Localization
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SendReplyFailureHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CommentsViewModel,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        exception.printStackTrace()
        viewModel.isLoading.value = false
        viewModel.isSending.value = false
        // This is the same cleanup as LoadCommenterErrorHandler and the failure branch of
        // LoadTaskCallback.
        viewModel.repository.reset()
        viewModel.onError?.invoke(Message(Localization.get("Error"), false))
    }
}
