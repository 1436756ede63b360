/*
 * Starts a thread-init task by finding the main info by id, falling back to the village landscape,
 * and posting a sealed copy through LandscapeInfoThreadInitSyncAction. It then subscribes to
 * main-info changes. It does nothing if the task was already cancelled.
 */
package yo.lib.mp.model.landscape

class LandscapeInfoThreadInitTaskDoStartClosure(private val task: LandscapeInfo.ThreadInitTask, private val landscapeInfo: LandscapeInfo) :
  () -> Unit {

  override fun invoke() {
    if (task.isCancelled) return
    var mainInfo = LandscapeInfoCollection.get(landscapeInfo.id)

    if (mainInfo == null) {
      mainInfo = LandscapeInfoCollection.get(NativeLandscapeIds.ID_LANDSCAPE_VILLAGE)
    }
    // checkNotNull throws if even the village fallback is missing from the collection.
    landscapeInfo.mainInfo = checkNotNull(mainInfo)
    val mainInfoCopy = landscapeInfo.mainInfo.copy()
    mainInfoCopy.seal()

    task.threadController.post(LandscapeInfoThreadInitSyncAction(task, landscapeInfo, mainInfoCopy))
    landscapeInfo.mainInfo.onChange.add(landscapeInfo.onMainInfoChange)
  }
}
