/*
 * Checks bitmap data under Robolectric. A PNG written with ImageIO loads into IntBitmapData with
 * its size, pixel order and native memory count, and release gives that memory back. Missing files
 * and assets throw IOException. Data wrapped from an array is listed by key without counting
 * native memory. BitmapUtil.rotateBitmap turns bitmaps. Counters are compared with their values at
 * each test's start.
 */
package app.bitmap

import testing.TestSystem
import android.graphics.Bitmap
import android.os.Looper
import app.system.RsSystemContext
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.nio.IntBuffer
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stats.NativeMemoryCounter

@RunWith(RobolectricTestRunner::class)
class BitmapDataTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        TestSystem.start()
    }

    @Test
    fun intBitmapDataLoadsPngFileAndCountsItsMemory() {
        // A 3 by 2 image with two set pixels: opaque red at (0, 0) and blue with alpha 0x80 at (2,
        // 1).
        val image = BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, 0xFFFF0000.toInt())
        image.setRGB(2, 1, 0x800000FF.toInt())
        val file = File(folder.root, "sky.png")
        ImageIO.write(image, "png", file)
        val before = NativeMemoryCounter.allocatedBytes
        val data = IntBitmapData.createEmpty()
        data.loadFromPath(file.path)
        assertEquals(3, data.width)
        assertEquals(2, data.height)
        // Four bytes a pixel: 3 * 2 * 4 = 24 bytes more than before the load.
        assertEquals(before + 3 * 2 * 4, NativeMemoryCounter.allocatedBytes)
        // RGBA bytes, read as big-endian ints
        val pixels = data.getBuffer() as IntBuffer
        // ARGB 0xFFFF0000 comes back as bytes FF 00 00 FF; index 5 is row 1, column 2 (1 * 3 + 2),
        // whose ARGB 0x800000FF becomes bytes 00 00 FF 80.
        assertEquals(0xFF0000FF.toInt(), pixels.get(0))
        assertEquals(0x0000FF80, pixels.get(5))
        // Release empties the data and takes the 24 bytes off the counter.
        data.release("sky")
        assertTrue(data.isEmpty)
        assertEquals(before, NativeMemoryCounter.allocatedBytes)
    }

    @Test(expected = IOException::class)
    fun missingFileThrows() {
        IntBitmapData.createEmpty().loadFromPath(File(folder.root, "missing.png").path)
    }

    @Test(expected = IOException::class)
    fun missingAssetThrows() {
        IntBitmapData.createEmpty().loadFromAsset(RuntimeEnvironment.getApplication().assets, "missing.png")
    }

    @Test
    fun wrappedDataTracksItsKeyButNotNativeMemory() {
        val before = NativeMemoryCounter.allocatedBytes
        val count = BitmapData.entryCount
        val data = ByteBitmapData.fromArray(ByteArray(16), 2, 2, BitmapData.PixelFormat.RGBA, "wrapped")
        // Registry counts are asserted only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(count + 1, BitmapData.entryCount)
        assertTrue(BitmapData.dumpKeys().contains("wrapped"))
        data.release("wrapped")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(count, BitmapData.entryCount)
        assertFalse(BitmapData.dumpKeys().contains("wrapped"))
        assertEquals(before, NativeMemoryCounter.allocatedBytes)
    }

    @Test
    fun rotateBitmapTurnsAndRecyclesTheInput() {
        val bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
        // A turn of 0 gives back the same bitmap; 90 turns 4 by 2 into 2 by 4 and recycles the
        // input; 180 keeps 2 by 4.
        assertSame(bitmap, BitmapUtil.rotateBitmap(bitmap, 0))
        val turned = BitmapUtil.rotateBitmap(bitmap, 90)!!
        assertEquals(2, turned.width)
        assertEquals(4, turned.height)
        assertTrue(bitmap.isRecycled)
        val upsideDown = BitmapUtil.rotateBitmap(turned, 180)!!
        assertEquals(2, upsideDown.width)
        assertEquals(4, upsideDown.height)
    }
}
