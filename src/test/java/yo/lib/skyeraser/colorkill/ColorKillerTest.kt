/*
 * Builds a 60 by 40 photo of a sky whose colour changes by row, over a green field, and a fully
 * opaque white mask. It then checks that removeColorAt refuses taps outside the photo without
 * touching the mask. A tap in the sky must clear mask alpha on every sky row at both side edges,
 * while every field row stays at 255.
 */
package yo.lib.skyeraser.colorkill

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestSystem

@RunWith(RobolectricTestRunner::class)
class ColorKillerTest {
    @Test
    fun tapOnTheSkyClearsItFromTheMaskAndKeepsTheField() {
        TestSystem.start()
        // 60 x 40: a sky lightening towards the horizon over a green field from row 24 down.
        val photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        for (y in 0 until 40) for (x in 0 until 60) {
            // The tap lands on row 5, which is (85, 145, 230). The last sky row is (103, 163, 230)
            // and the first field row is (50, 164, 40), so tolerance 50 is expected to take in the
            // first and leave out the second.
            photo.setPixel(x, y, if (y < 24) Color.rgb(80 + y, 140 + y, 230) else Color.rgb(50, 140 + y, 40))
        }
        val mask = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        mask.eraseColor(Color.WHITE)
        val killer = ColorKiller(0)
        killer.setSourceBitmap(photo)
        killer.setMaskBitmap(mask)
        killer.setTolerance(50)

        // Both taps are rejected: x of -1 lies left of the photo, and y of 40 is one past the last
        // row.
        assertFalse(killer.removeColorAt(-1f, 5f))
        assertFalse(killer.removeColorAt(30f, 40f))
        assertEquals(Color.WHITE, mask.getPixel(30, 5))

        // Fractional coordinates are accepted, and this point falls inside the sky.
        assertTrue(killer.removeColorAt(30.6f, 5.2f))
        for (y in 0 until 40) {
            val alpha = if (y < 24) 0 else 255
            assertEquals("row $y", alpha, Color.alpha(mask.getPixel(0, y)))
            assertEquals("row $y", alpha, Color.alpha(mask.getPixel(59, y)))
        }
    }
}
