/*
 * Coroutine exception handler for a failed commenter load. It prints the error, clears both the
 * loading and sending flags, resets the repository, then reports a generic localized error. These
 * are the same steps as the failure branch of LoadTaskCallback.
 */
package ui.comments.viewmodel

import common.Message
import x6.Localization
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoadCommenterErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CommentsViewModel,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.isLoading.value = false
        viewModel.isSending.value = false
        viewModel.repository.reset()
        viewModel.onError?.invoke(Message(Localization.get("Error"), false))
    }
}
