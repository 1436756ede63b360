package photoedit

import android.graphics.Bitmap

/**
 * Holds the preview and mask bitmaps used to render the blur preview
 */
class BlurBitmapHolder {
    private var maskBitmap: Bitmap? = null
    private var previewBitmap: Bitmap? = null

    /**
     * Both bitmaps are recycled but the references stay set, so they must not be drawn afterwards.
     */
    fun recycleBitmaps() {
        previewBitmap?.recycle()
        maskBitmap?.recycle()
    }

    fun getMaskBitmap(): Bitmap? {
        return maskBitmap
    }

    fun getPreviewBitmap(): Bitmap? {
        return previewBitmap
    }

    fun setMaskBitmap(b: Bitmap?) {
        maskBitmap = b
    }


    fun setPreviewBitmap(b: Bitmap?) {
        previewBitmap = b
    }
}
