/*
 * Finishes thread initialization: unless the task was cancelled, it applies the sent copy, flags
 * its delta threadCopy and marks the task done.
 */
package yo.lib.mp.model.landscape

class LandscapeInfoThreadInitSyncAction(private val task: LandscapeInfo.ThreadInitTask, private val landscapeInfo: LandscapeInfo, private val sentInfo: LandscapeInfo) : () -> Unit {

  override fun invoke() {
    if (task.isCancelled) return
    landscapeInfo.setContent(sentInfo)
    landscapeInfo.delta?.threadCopy = true
    task.done()
  }
}
