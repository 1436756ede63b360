/*
 * Gives the bitmap to the screenshot task unless the task was cancelled; a null bitmap throws.
 */
package app.home

import android.graphics.Bitmap

internal class SetBitmapIfNotCancelled(private val task: LandscapeShareController.ScreenshotTask, private val bitmap: Bitmap?) :
  () -> Unit {
  override fun invoke() {
    if (task.isCancelled) return
    task.saveScreenshot(checkNotNull(bitmap))
  }
}
