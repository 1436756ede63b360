package app.bitmap

import android.content.Context
import android.graphics.BitmapFactory
import core.ThreadHub
import java.nio.IntBuffer
import rs.lib.mp.RsError
import rs.lib.mp.task.Task

/**
 * Decodes one bitmap on the worker thread into RGBA [BitmapData]: a PNG file at a path (the native
 * decoder), or a drawable resource. A bitmap of more pixels than the size limit is halved until it
 * fits. Started, it is the loader of its key in [BitmapCache], shared by the requests for it.
 */
class BitmapLoadTask private constructor(private val path: String?, private val context: Context?, private val resourceId: Int) : Task() {
    /**
     * A path loader is keyed by the path itself.
     */
    constructor(path: String) : this(path, null, -1)

    constructor(context: Context, resourceId: Int) : this(null, context, resourceId)

    /**
     * The same key the cache uses, so add, release and the bitmap's key all match.
     */
    private val key = path ?: BitmapCache.resourceKey(resourceId)

    /**
     * No limit unless set before start.
     */
    private var sizeLimit = Int.MAX_VALUE

    private var bitmapData: BitmapData? = null

    fun setSizeLimit(value: Int) {
        sizeLimit = value
    }

    /**
     * The decoded bitmap, once the task is done.
     */
    fun getBitmapData(): BitmapData? = bitmapData

    override fun doStart() {
        // Registered with one share before the worker runs, so later requests join this loader.
        BitmapCache.add(key, this)
        val controller = getThreadController()
        // Decoding happens on the worker thread; the result or error comes back on the task's own
        // thread.
        ThreadHub.workerThread().post {
            val result = try {
                if (path != null) loadPath(path) else loadResource(checkNotNull(context))
            } catch (e: Exception) {
                // A task cancelled meanwhile is not turned into an error.
                controller.post { if (!isFinished) errorFinish(RsError("error", "Can't load $key: ${e.message}")) }
                return@post
            }
            // A load cancelled meanwhile drops its bitmap; all on the task's thread, so the cache
            // never sees it.
            controller.post {
                if (isCancelled) {
                    result.release(key)
                    return@post
                }
                bitmapData = result
                done()
            }
        }
    }

    private fun loadPath(path: String): BitmapData {
        val data = IntBitmapData.createEmpty()
        data.loadFromPath(path)
        BitmapData.addKey(key)
        // Multiplied as Long: 50000 × 50000 pixels would overflow an Int.
        if (data.width.toLong() * data.height <= sizeLimit) return data
        val pixels = data.getBuffer() as IntBuffer
        val result = downsample(data.width, data.height) { pixels.get(it) }
        // The full-size bitmap is released once its pixels are copied into the smaller one.
        data.release(key)
        return result
    }

    private fun loadResource(context: Context): BitmapData {
        // The first decode reads only the size, so the sample step is known before pixels are
        // allocated.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(context.resources, resourceId, options)
        // inSampleSize is a power of two, matching sampleStep.
        options.inSampleSize = sampleStep(options.outWidth, options.outHeight)
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeResource(context.resources, resourceId, options) ?: error("not a bitmap")
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        bitmap.recycle()
        // ARGB to RGBA, as the native decoder gives it.
        for (i in pixels.indices) pixels[i] = (pixels[i] shl 8) or (pixels[i] ushr 24)
        return IntBitmapData.wrapArray(pixels, width, height, key)
    }

    /**
     * The smallest power of two that, as the step between the pixels kept, brings the bitmap
     * within the size limit.
     */
    private fun sampleStep(width: Int, height: Int): Int {
        var step = 1
        // Sizes round up, e.g. 3000 × 2000 under a limit of 2,000,000: step 1 is 6,000,000, step 2
        // gives 1500 × 1000, so the step is 2.
        while (((width + step - 1) / step).toLong() * ((height + step - 1) / step) > sizeLimit) step *= 2
        return step
    }

    private fun downsample(width: Int, height: Int, pixel: (Int) -> Int): BitmapData {
        val step = sampleStep(width, height)
        val newWidth = (width + step - 1) / step
        val newHeight = (height + step - 1) / step
        // Keeps the top-left pixel of each step × step block, e.g. step 2 and newWidth 3: output 4
        // reads source row 2, column 2.
        val pixels = IntArray(newWidth * newHeight) { pixel((it / newWidth) * step * width + (it % newWidth) * step) }
        return IntBitmapData.wrapArray(pixels, newWidth, newHeight, key)
    }
}
