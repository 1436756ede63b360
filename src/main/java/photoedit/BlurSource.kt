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
 * the worker thread; a missing or unreadable photo ends the task with an error, a landscape without
 * a mask file has no mask. The mask is mutable, for the editor to change.
 */
class BlurSource(private val view: LandscapeViewInfo) : Task(ThreadHub.workerThread()) {
    private var photo: Bitmap? = null
    private var mask: Bitmap? = null

    override fun doRun() {
        val folder = view.info.localPath ?: throw IOException("Landscape ${view.info.id} has no folder")
        photo = decode(File(folder, PHOTO_FILE))
        val maskFile = File(folder, MASK_FILE)
        if (maskFile.exists()) mask = decode(maskFile, BitmapFactory.Options().apply { inMutable = true })
    }

    private fun decode(file: File, options: BitmapFactory.Options? = null): Bitmap =
        BitmapFactory.decodeFile(file.path, options) ?: throw IOException("Can't read ${file.path}")

    /**
     * The photo's file, which the sky inference reads when the landscape has no mask.
     */
    val photoFile: File
        get() = File(view.info.localPath, PHOTO_FILE)

    /**
     * The full-size photo; null before the load or after an error.
     */
    fun createPreviewBitmap(): Bitmap? = photo

    /**
     * The full-size mask; null before the load, after an error or without a mask file.
     */
    fun createMaskBitmap(): Bitmap? = mask

    companion object {
        private const val PHOTO_FILE = "photo.jpg"
        const val MASK_FILE = "mask.png"
    }
}
