/*
 * Listens for changes to mainInfo and posts a sealed copy to the thread controller, where
 * LandscapeInfoMainInfoSyncAction applies it. Deltas flagged threadCopy are skipped, so a copy
 * coming from the thread is not sent back. Nothing is posted when threadController is null.
 */
package yo.lib.mp.model.landscape

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

class LandscapeInfoOnMainInfoChangeClosure(private val landscapeInfo: LandscapeInfo) : EventListener<Event> {
  override fun onEvent(e: Event?) {
    val ev = e as DeltaEvent
    val delta = ev.delta as LandscapeInfoDelta
    if (delta.threadCopy) return
    val copy = landscapeInfo.mainInfo.copy()
    copy.seal()
    val threadController = landscapeInfo.threadController
    if (threadController != null) {
      threadController.post(LandscapeInfoMainInfoSyncAction(landscapeInfo, copy))
    }
  }
}
