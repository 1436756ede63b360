/*
 * Coroutine exception handler that prints the stack trace and reports a generic localized error
 * through onError; unlike the other handlers here, it changes no view model flag or state.
 */
package ui.comments.viewmodel

import common.Message
import x6.Localization
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ErrorNotifier(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: CommentsViewModel,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        viewModel.onError?.invoke(Message(Localization.get("Error"), false))
    }
}
