/*
 * Helpers for Android bitmaps. readPixels copies a rectangle of the current GL framebuffer into an
 * ARGB_8888 Bitmap, flipping the rows because GL stores them from the bottom up. rotateBitmap
 * returns a rotated copy and recycles the source.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import core.CrashReporter
import core.Log
import device.MemoryInfo
import java.nio.ByteBuffer
import java.nio.ByteOrder

object BitmapUtil {

    @JvmStatic
    fun readPixels(x: Int, y: Int, width: Int, height: Int): Bitmap {
        // Four bytes per pixel for RGBA with unsigned bytes; for example, 100x50 pixels need 20000
        // bytes.
        val buffer = ByteBuffer.allocateDirect(width * height * 4)
        buffer.order(ByteOrder.LITTLE_ENDIAN)

        val format = GLES20.GL_RGBA
        val type = GLES20.GL_UNSIGNED_BYTE
        GLES20.glReadPixels(x, y, width, height, format, type, buffer)

        flipVertically(buffer, width, height)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(buffer)

        buffer.clear()

        return bitmap
    }

    // Swaps the rows of the buffer top to bottom in place.
    private fun flipVertically(buffer: ByteBuffer, width: Int, height: Int) {
        val stride = width * 4
        val bytes = ByteArray(stride)
        for (i in 0 until height / 2) {
            buffer.get(bytes)
            System.arraycopy(buffer.array(), buffer.limit() - buffer.position(), buffer.array(), buffer.position() - bytes.size, bytes.size)
            System.arraycopy(bytes, 0, buffer.array(), buffer.limit() - buffer.position(), bytes.size)
        }
        buffer.rewind()
    }

    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, rotation: Int): Bitmap? {
        // A rotation of 0 returns the same bitmap untouched, with nothing recycled.
        if (rotation != 0) {
            val matrix = Matrix()
            matrix.setRotate(rotation.toFloat())

            val rotatedPhoto = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            Log.debug("rotateBitmap(), before recycle(), availableMb=${MemoryInfo.getAvailableMb()}, width=${bitmap.width}, height=${bitmap.height}")
            // Bitmap.createBitmap can return the source itself, which must then not be recycled.
            if (rotatedPhoto != bitmap) {
                bitmap.recycle()
            }
            Log.debug("rotateBitmap(), after recycle(), availableMb=${MemoryInfo.getAvailableMb()}")

            // A recycled result is reported and null is returned instead of an unusable bitmap.
            if (rotatedPhoto.isRecycled) {
                CrashReporter.report(IllegalStateException("rotateBitmap: result is recycled!"))
                return null
            }
            return rotatedPhoto
        }
        return bitmap
    }
}
