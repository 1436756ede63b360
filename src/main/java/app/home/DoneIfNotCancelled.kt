/*
 * Completes the moment text task when invoked, unless it was already cancelled.
 */
package app.home

internal class DoneIfNotCancelled(private val task: LandscapeShareController.LandscapeLoadTask.MomentTextTask) : (() -> kotlin.Unit) {
  override fun invoke() {
    if (task.isCancelled) return
    task.done()
  }
}
