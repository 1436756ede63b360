/*
 * Event listener for a finished task. On success with commenter info loaded, it picks a display
 * name and hands it to onReply; otherwise it clears the loading and sending flags, reports a
 * generic error and resets the repository.
 */
package ui.comments.viewmodel

import common.Message
import x6.Localization
import rs.lib.mp.event.Event
import rs.lib.mp.task.Task

internal class LoadTaskCallback(
    private val task: Task,
    private val viewModel: CommentsViewModel,
) : (Event) -> Unit {
    override fun invoke(p: Event) {
        if (task.isSuccess && viewModel.repository.commenterInfo != null) {
            // Example: if the loaded name is "anonymous" and commenterName is null, onReply
            // receives an empty string.
            var name = viewModel.repository.commenterName ?: ""
            val commenter = viewModel.repository.commenterInfo
            // Prefer the loaded commenter's name unless it is empty or anonymous
            if (commenter != null && commenter.name.isNotEmpty() && commenter.name != "anonymous") {
                name = commenter.name
            }
            // On success, an unset onReply throws IllegalStateException here rather than being
            // skipped.
            checkNotNull(viewModel.onReply)
            viewModel.onReply?.invoke(name)
            return
        }

        viewModel.isLoading.value = false
        viewModel.onError?.invoke(Message(Localization.get("Error"), false))
        viewModel.isSending.value = false
        viewModel.repository.reset()
    }
}
