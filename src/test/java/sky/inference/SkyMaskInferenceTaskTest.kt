/*
 * Runs SkyMaskInferenceTask against the local test server from LocalServerTest, and checks the
 * mask, reuse of the server task id, and the analytics log. A generated photo is sent as bytes,
 * and the expected mask is smaller, transparent over the sky and opaque over the field. A second
 * task made from the first task's id must return the same bytes, and an unknown id must fail with
 * a logged HTTP 404.
 */
package sky.inference

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import photo.stream.BytesStreamProvider
import server.ServerTaskParams
import testing.LocalServerTest
import testing.TestSystem

@RunWith(RobolectricTestRunner::class)
class SkyMaskInferenceTaskTest : LocalServerTest() {
    /** A wide photo, 2400 x 300: blue sky over a green field from row 120 down. */
    private fun photo(): ByteArray {
        val bitmap = Bitmap.createBitmap(2400, 300, Bitmap.Config.ARGB_8888)
        // The pixel index divided by 2400 is the row, so rows 0 to 119 are blue and rows 120 to
        // 299 are green.
        val pixels = IntArray(2400 * 300) { if (it / 2400 < 120) Color.rgb(70, 140, 220) else Color.rgb(40, 150, 50) }
        bitmap.setPixels(pixels, 0, 2400, 0, 0, 2400, 300)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /**
     * Collects the logged analytics messages that start with the event name, so each event can be
     * counted.
     */
    private fun analytics(event: String) = ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { it.startsWith(event) }

    @Test
    fun photoIsScaledDownAndTheServerMaskComesBackOrTheServerErrorIsLogged() {
        val task = TestSystem.runToEnd(SkyMaskInferenceTask(BytesStreamProvider(photo())))
        assertNull(task.error)
        val maskBytes = checkNotNull(task.getMask())
        val mask = BitmapFactory.decodeByteArray(maskBytes, 0, maskBytes.size)
        // 2400 x 300 scaled by 0.8 gives 1920 x 240, and the field boundary moves from row 120 to
        // row 96.
        assertEquals(1920, mask.width)
        assertEquals(240, mask.height)
        // Row 10 lies in the sky and row 200 in the field, hence alpha 0 and alpha 255.
        assertEquals(0, Color.alpha(mask.getPixel(960, 10)))
        assertEquals(255, Color.alpha(mask.getPixel(960, 200)))
        // One timing event is logged by the time of this check.
        assertEquals(1, analytics("server_sky_inference_time").size)

        // The server's task is named again by its params.
        val again = TestSystem.runToEnd(SkyMaskInferenceTask(ServerTaskParams(checkNotNull(task.getResult()).taskId)))
        assertArrayEquals(maskBytes, again.getMask())

        val failed = TestSystem.runToEnd(SkyMaskInferenceTask(ServerTaskParams("unknown")))
        assertNotNull(failed.error)
        assertNull(failed.getMask())
        val errors = analytics("server_sky_inference_error")
        assertEquals(1, errors.size)
        // The message doubles as the assertion text, so a failure shows the logged line.
        assertTrue(errors[0], errors[0].contains("HTTP 404"))
    }
}
