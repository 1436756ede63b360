package app.host

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import java.io.FileOutputStream
import time.TimeUtil

/**
 * The store's screenshots of a window, taken in store mode from the main menu.
 */
class WindowCapture(private val window: LandscapeWindow) {
    /**
     * Saves what the window shows as a PNG in the app's "store_shots" folder; null when the
     * window has no size yet.
     */
    fun storeShot(): File? {
        val view = window.container
        // Bitmap.createBitmap throws on a zero width or height, so a window that is not laid out
        // yet gets null instead.
        if (view.width == 0 || view.height == 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File(window.context.filesDir, "store_shots")
        dir.mkdirs()
        val file = File(dir, "shot_${TimeUtil.now()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The PNG is written and its stream closed by now, so the pixels are freed at once.
        bitmap.recycle()
        return file
    }
}
