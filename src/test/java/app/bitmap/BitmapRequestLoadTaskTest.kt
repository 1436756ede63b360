/*
 * Checks BitmapRequestLoadTask against the shared BitmapCache. Tasks for one path end with the
 * same BitmapData, whether they started together or after the decode. The cache keeps that data
 * until every task has released it. A missing file ends the task with an error and leaves the
 * cache empty.
 */
package app.bitmap

import android.os.Looper
import java.awt.image.BufferedImage
import java.io.File
import java.nio.IntBuffer
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestSystem
import testing.TestSystem.runUntil

@RunWith(RobolectricTestRunner::class)
class BitmapRequestLoadTaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        TestSystem.start()
    }

    @Test
    fun requestsForOnePathShareOneLoaderAndItsBitmap() {
        val image = BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, 0xFFFF0000.toInt())
        val file = File(folder.root, "sky.png")
        ImageIO.write(image, "png", file)

        val first = BitmapRequestLoadTask(file.path, "first")
        val second = BitmapRequestLoadTask(file.path, "second")
        // Both are started before runUntil lets either finish, so the assertSame below covers two
        // requests in flight at once.
        first.start()
        second.start()
        runUntil { first.isFinished && second.isFinished }
        assertTrue(first.isSuccess && second.isSuccess)
        val data = first.getBitmapData()!!
        assertSame(data, second.getBitmapData())
        assertEquals(3, data.width)
        assertEquals(2, data.height)
        assertEquals(0xFF0000FF.toInt(), (data.getBuffer() as IntBuffer).get(0))

        // Once decoded, a later request takes the same bitmap.
        val third = TestSystem.runToEnd(BitmapRequestLoadTask(file.path, "third"))
        assertSame(data, third.getBitmapData())

        // The last release frees the bitmap and empties the cache.
        first.release()
        second.release()
        // After two of three releases the cache still holds the entry and the pixels stay, as the
        // third task still holds them.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(BitmapCache.hasItems())
        assertFalse(data.isEmpty)
        third.release()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(BitmapCache.hasItems())
        assertTrue(data.isEmpty)
    }

    @Test
    fun missingFileEndsInError() {
        val task = BitmapRequestLoadTask(File(folder.root, "missing.png").path, "missing")
        task.start()
        runUntil { task.isFinished }
        assertNotNull(task.error)
        assertNull(task.getBitmapData())
        // Releasing a failed task must leave no cache entry behind.
        task.release()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(BitmapCache.hasItems())
    }
}
