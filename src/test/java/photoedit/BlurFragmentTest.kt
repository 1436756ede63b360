/*
 * Writes a full-size 160x120 photo.jpg and mask.png into the landscape's folder, while photoData
 * holds 40x30 copies. It then attaches BlurFragment to an activity and waits until the preview is
 * 160 wide, showing that the full-size files have loaded. The preview's alpha comes from the mask:
 * sky row 55 is clear and field row 65 is opaque. A drag on the blur slider softens that edge.
 * storeChanges writes the radius and sampling into the default view's manifest, and a slider at 0
 * leaves both unset (NaN).
 */
package photoedit

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import com.google.android.material.slider.Slider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.TestSystem
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import testing.TestSystem.runUntil

@RunWith(RobolectricTestRunner::class)
class BlurFragmentTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** Sky over a field from row height / 2 down; the mask is transparent over the sky. */
    private fun bitmap(width: Int, height: Int, sky: Int, field: Int): Bitmap {
        // The row is it / width, and rows above height / 2 are sky. For 160x120, rows 0 to 59 are
        // sky and rows 60 to 119 are field.
        val pixels = IntArray(width * height) { if (it / width < height / 2) sky else field }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun write(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat) =
        file.outputStream().use { bitmap.compress(format, 100, it) }

    private fun drag(slider: Slider, fraction: Float) {
        // A down and an up at the same point and time act as a tap at the given fraction of the
        // slider's width.
        val x = slider.width * fraction
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, slider.height / 2f, 0))
        }
    }

    @Test
    fun blurSliderUpdatesThePreviewAndSavingStoresTheBlurInTheManifest() {
        TestSystem.start()
        write(bitmap(160, 120, Color.rgb(80, 150, 230), Color.rgb(40, 150, 50)), File(folder.root, "photo.jpg"), Bitmap.CompressFormat.JPEG)
        write(bitmap(160, 120, Color.TRANSPARENT, Color.WHITE), File(folder.root, "mask.png"), Bitmap.CompressFormat.PNG)
        val info = LandscapeInfo("photo-1")
        info.localPath = folder.root.path
        info.manifest = LandscapeManifest().apply { type = "picture" }
        val fragment = BlurFragment()
        fragment.photoData = PhotoData(info, bitmap(40, 30, Color.rgb(80, 150, 230), Color.rgb(40, 150, 50)),
            bitmap(40, 30, Color.TRANSPARENT, Color.WHITE), false)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "BlurFragment").commitNow()

        // The full-size photo and mask load, then the preview is made from them, edge unblurred.
        fun preview() = (fragment.previewView.drawable as BitmapDrawable).bitmap
        // photoData's bitmaps are 40 wide, so a width of 160 shows that the full-size files have
        // replaced them.
        runUntil { preview().width == 160 }
        assertEquals(160, preview().width)
        // Rows 55 and 65 lie 5 px either side of the sky/field boundary at row 60, so a blur of
        // the edge reaches both.
        assertEquals(0, Color.alpha(preview().getPixel(80, 55)))
        assertEquals(255, Color.alpha(preview().getPixel(80, 65)))

        val blurSlider = fragment.requireView().findViewById<Slider>(R.id.blur_radius)
        drag(blurSlider, 0.25f)
        val above = Color.alpha(preview().getPixel(80, 55))
        val below = Color.alpha(preview().getPixel(80, 65))
        // The message shows the actual alpha when the check fails.
        assertTrue("$above", above in 1..254)
        assertTrue("$below", below in 1..254)
        assertTrue(fragment.isChanged)

        fragment.storeChanges()
        val view = info.getDefaultView().getManifest()
        // Saving copies the slider's radius and the sampling slider's value into the manifest
        // unchanged.
        assertEquals(blurSlider.value, view.getMaskBlurRadius(), 0f)
        val sampling = fragment.requireView().findViewById<Slider>(R.id.blur_sampling).value
        assertEquals(sampling, view.getMaskBlurScale(), 0f)

        // A radius under 2 is no blur.
        drag(blurSlider, 0f)
        // At radius 0, saving clears both fields to NaN instead of storing 0.
        fragment.storeChanges()
        assertTrue(info.getDefaultView().getManifest().getMaskBlurRadius().isNaN())
        assertTrue(info.getDefaultView().getManifest().getMaskBlurScale().isNaN())
    }
}
