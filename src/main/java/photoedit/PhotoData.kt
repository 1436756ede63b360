package photoedit

import android.graphics.Bitmap
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The photo landscape the sky editor works on: its info, and its photo and sky mask as the editor
 * holds them, at the landscape's full size or reduced for the screen.
 */
class PhotoData(val landscapeInfo: LandscapeInfo?, val photo: Bitmap?, val mask: Bitmap?, private val fullSize: Boolean) {
    fun isFullSize(): Boolean = fullSize
}
