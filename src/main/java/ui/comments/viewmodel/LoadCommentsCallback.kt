/*
 * Event listener for a finished LoadCommentsTask that passes the loaded comments to the view
 * model, or null when the task failed or produced no list.
 */
package ui.comments.viewmodel

import data.LoadCommentsTask
import rs.lib.mp.event.Event

internal class LoadCommentsCallback(
    private val task: LoadCommentsTask,
    private val viewModel: CommentsViewModel,
) : (Event) -> Unit {
    override fun invoke(p: Event) {
        if (!task.isSuccess || task.comments == null) {
            viewModel.setComments(result = null)
            return
        }
        // The check above has already ruled out null, so this only narrows the type.
        val value = checkNotNull(task.comments)
        viewModel.setComments(result = value)
    }
}
