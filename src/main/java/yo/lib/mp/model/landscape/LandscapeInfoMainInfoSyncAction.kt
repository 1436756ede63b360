/*
 * Applies a sealed copy of the main info to this LandscapeInfo and flags the resulting delta as a
 * threadCopy.
 */
package yo.lib.mp.model.landscape

class LandscapeInfoMainInfoSyncAction(private val landscapeInfo: LandscapeInfo, private val sentInfo: LandscapeInfo) : () -> Unit {

  override fun invoke() {
    landscapeInfo.setContent(sentInfo)
    landscapeInfo.delta?.threadCopy = true
  }
}
