/*
 * Copies a sealed info into mainInfo and flags that delta threadCopy, so
 * LandscapeInfoOnMainInfoChangeClosure does not post it back.
 */
package yo.lib.mp.model.landscape

class LandscapeInfoThreadCopySyncAction internal constructor(private val landscapeInfo: LandscapeInfo, private val sentInfo: LandscapeInfo) :
  () -> Unit {
  override fun invoke() {
    landscapeInfo.mainInfo.setContent(sentInfo)
    landscapeInfo.mainInfo.delta?.threadCopy = true
  }

}
