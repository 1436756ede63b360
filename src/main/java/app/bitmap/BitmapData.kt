/*
 * Abstract base for decoded bitmaps held in a pixel buffer, with width, height, pixel format and
 * an ownership flag; subclasses supply the buffer, release and emptiness check. The companion
 * keeps a registry of live keys and a count, both changed only by tasks posted to the main thread,
 * so dumpKeys shows only updates that have already run.
 */
package app.bitmap

import core.ThreadHub
import java.nio.Buffer

abstract class BitmapData {
    enum class PixelFormat {
        GRAYSCALE,
        RGBA
    }

    /**
     * When true, a subclass's release hands the buffer back to ByteBufferUtil; wrapped arrays
     * leave it false.
     */
    @JvmField
    protected var ownsBuffer = false

    @JvmField
    var width: Int = 0
    @JvmField
    var height: Int = 0
    @JvmField
    var pixelFormat = PixelFormat.RGBA

    abstract fun getBuffer(): Buffer?

    abstract fun release(key: String)

    abstract val isEmpty: Boolean

    companion object {
        @JvmField
        var entryCount: Long = 0

        private val keys: ArrayList<String> = ArrayList()

        fun dumpKeys(): String {
            val sb = StringBuffer()

            for (key in keys) {
                sb.append(key)
                sb.append("\n")
            }

            return sb.toString()
        }

        fun addKey(key: String) {
            ThreadHub.getMainThread().post {
                entryCount += 1
                keys.add(key)
            }
        }

        fun removeKey(key: String) {
            ThreadHub.getMainThread().post {
                entryCount -= 1
                keys.remove(key)
            }
        }
    }
}
