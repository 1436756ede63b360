/*
 * Bitmap data backed by a ByteBuffer, built only by fromArray, which wraps the caller's byte array
 * without taking ownership and registers the key. release frees the buffer and lowers the native
 * memory counter only when the data owns it, then unregisters the key and leaves the data empty.
 */
package app.bitmap

import java.nio.Buffer
import java.nio.ByteBuffer
import rs.lib.android.bitmap.ByteBufferUtil
import stats.NativeMemoryCounter

class ByteBitmapData private constructor(
    private var buffer: ByteBuffer?, width: Int, height: Int,pixelFormat: PixelFormat, ownsBuffer: Boolean) : BitmapData() {
    init {
        this.width = width
        this.height = height
        this.pixelFormat = pixelFormat
        this.ownsBuffer = ownsBuffer
    }

    override fun getBuffer(): Buffer? {
        return buffer
    }

    override fun release(key: String) {
        val buffer = this.buffer
        if (ownsBuffer && buffer != null) {
            ByteBufferUtil.instance.releaseBuffer(buffer)
            // Four bytes per pixel are subtracted, so a 10x10 bitmap takes 400 bytes off the
            // counter.
            NativeMemoryCounter.allocatedBytes = NativeMemoryCounter.allocatedBytes - width * height * 4
        }
        removeKey(key)
        this.buffer = null
    }

    override val isEmpty: Boolean get() { return buffer == null }

    companion object {
        fun fromArray(array: ByteArray, width: Int, height: Int, pixelFormat: PixelFormat, key: String?): ByteBitmapData {
            // A null key throws here before any buffer is wrapped.
            addKey(key!!)
            return ByteBitmapData(ByteBuffer.wrap(array), width, height, pixelFormat, false)
        }
    }

}
