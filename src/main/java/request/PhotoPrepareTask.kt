package request

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import core.ThreadHub
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt
import photo.stream.StreamProvider
import rs.lib.mp.task.Task

/**
 * Reads a photo from its provider on the worker thread and makes the JPEG that is sent for sky
 * inference: a photo whose longer side exceeds [maxImageSize] is scaled down to it, keeping its
 * proportions. A source without the photo, or one that does not decode, ends the task with an
 * error.
 */
class PhotoPrepareTask(private val provider: StreamProvider, private val maxImageSize: Int) : Task(ThreadHub.workerThread()) {
    /**
     * The JPEG bytes; null until the task has finished without an error.
     */
    var bytes: ByteArray? = null
        private set

    override fun doRun() {
        val stream = provider.openStream() ?: throw IOException("Photo source has no photo")
        val photo = stream.use { BitmapFactory.decodeStream(it) } ?: throw IOException("Photo can't be decoded")
        val longSide = max(photo.width, photo.height)
        var scaled = photo
        if (longSide > maxImageSize) {
            // Example: 4000×3000 with a limit of 1600 gives factor 0.4, so 1600×1200.
            val factor = maxImageSize.toFloat() / longSide
            // The minimum of 1 stops a very thin photo from scaling to zero, which
            // createScaledBitmap rejects.
            val width = (photo.width * factor).roundToInt().coerceAtLeast(1)
            val height = (photo.height * factor).roundToInt().coerceAtLeast(1)
            scaled = Bitmap.createScaledBitmap(photo, width, height, true)
            // The original is freed once the copy exists. A photo within the limit is compressed
            // as it is.
            photo.recycle()
        }
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        // Freed once compressed; only the bytes are kept.
        scaled.recycle()
        bytes = out.toByteArray()
    }

    private companion object {
        const val JPEG_QUALITY = 90
    }
}
