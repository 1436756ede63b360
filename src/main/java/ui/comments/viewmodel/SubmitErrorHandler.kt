/*
 * Coroutine exception handler that prints the error, clears only the loading flag and reports a
 * generic localized error via onError; it leaves the sending flag and repository state as they
 * are.
 */
package ui.comments.viewmodel

import common.Message
import x6.Localization
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SubmitErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CommentsViewModel,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.isLoading.value = false
        viewModel.onError?.invoke(Message(Localization.get("Error"), false))
    }
}
