/*
 * Bitmap data backed by an IntBuffer. It either wraps a caller's int array, unowned and with its
 * key registered, or starts empty and owned and is then filled from an asset or a file through
 * ByteBufferUtil. Loading adds width*height*4 bytes to NativeMemoryCounter, and release subtracts
 * the same amount when the data is owned.
 */
package app.bitmap

import android.content.res.AssetManager
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.IntBuffer
import rs.lib.android.bitmap.ByteBufferUtil
import stats.NativeMemoryCounter

class IntBitmapData private constructor(private var buffer: IntBuffer?, width: Int, height: Int, ownsBuffer: Boolean) :
    BitmapData() {

    init {
        this.width = width
        this.height = height
        this.ownsBuffer = ownsBuffer
    }

    override fun getBuffer(): Buffer? {
        return buffer
    }

    override fun release(key: String) {
        // The key is unregistered before the buffer is freed, whether or not the data owns the
        // buffer.
        removeKey(key)

        val buffer = this.buffer
        if (ownsBuffer && buffer != null) {
            ByteBufferUtil.instance.releaseBuffer(buffer)
            NativeMemoryCounter.allocatedBytes = NativeMemoryCounter.allocatedBytes - width * height * 4
        }

        this.buffer = null
    }

    override val isEmpty get() = buffer == null

    fun loadFromAsset(assetManager: AssetManager, path: String) {
        val dimensions = intArrayOf(0, 0)
        // The loader fills dimensions with width, then height; the byte buffer is rewound before
        // it is viewed as ints, one int per pixel.
        buffer = (ByteBufferUtil.instance.loadFromAsset(assetManager, path, dimensions).rewind() as ByteBuffer).asIntBuffer()
        width = dimensions[0]
        height = dimensions[1]
        // For example, a 256x128 image adds 131072 bytes.
        NativeMemoryCounter.allocatedBytes = NativeMemoryCounter.allocatedBytes + width * height * 4
    }

    fun loadFromPath(path: String) {
        val dimensions = intArrayOf(0, 0)
        buffer = (ByteBufferUtil.instance.loadFromPath(path, dimensions).rewind() as ByteBuffer).asIntBuffer()
        width = dimensions[0]
        height = dimensions[1]
        NativeMemoryCounter.allocatedBytes = NativeMemoryCounter.allocatedBytes + width * height * 4
    }

    companion object {
        fun createEmpty(): IntBitmapData {
            // No key is registered here, unlike in wrapArray.
            return IntBitmapData(null, 0, 0, true)
        }

        fun wrapArray(array: IntArray?, width: Int, height: Int, name: String): IntBitmapData {
            addKey(name)
            return IntBitmapData(IntBuffer.wrap(array), width, height, false)
        }
    }
}
