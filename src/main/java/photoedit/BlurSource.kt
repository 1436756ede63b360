package photoedit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import core.ThreadHub
import java.io.File
import java.io.IOException
import rs.lib.mp.task.Task
import yo.lib.mp.model.landscape.LandscapeViewInfo

/**
 * Loads a photo landscape's full-size photo and sky mask (photo.jpg and mask.png in its folder) on
 * the worker thread; a missing or unreadable file ends the task with an error.
 */
class BlurSource(private val view: LandscapeViewInfo) : Task(ThreadHub.workerThread()) {
    private var photo: Bitmap? = null
    private var mask: Bitmap? = null

    override fun doRun() {
        val folder = view.info.localPath ?: throw IOException("Landscape ${view.info.id} has no folder")
        photo = decode(File(folder, PHOTO_FILE))
        mask = decode(File(folder, MASK_FILE))
    }

    private fun decode(file: File): Bitmap =
        BitmapFactory.decodeFile(file.path) ?: throw IOException("Can't read ${file.path}")

    /**
     * The full-size photo; null before the load or after an error.
     */
    fun createPreviewBitmap(): Bitmap? = photo

    /**
     * The full-size mask; null before the load or after an error.
     */
    fun createMaskBitmap(): Bitmap? = mask

    private companion object {
        const val PHOTO_FILE = "photo.jpg"
        const val MASK_FILE = "mask.png"
    }
}
