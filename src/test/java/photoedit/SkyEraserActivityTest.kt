/*
 * Builds ".yla" landscape zips and runs them through the main fragment's import task. It waits for
 * the main activity to start SkyEraserActivity, then builds that activity from the captured intent
 * and walks its steps through the Next button. In the first test, the imported landscape becomes
 * the main location's landscape. The first step shows the photo cut out by its mask, with a color
 * filter. Next leads to the "Sky edge" BlurFragment with the button labelled "Done", and a second
 * press finishes the editor. In the second test, the photo arrives without a mask, yet the step
 * has one once loaded. A tap then erases a field pixel, and Next saves that change in mask.png.
 */
package photoedit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import yo.app.R
import yo.host.YoWindowApplication
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * A photo landscape imported through the main screen opens the sky editor over it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class SkyEraserActivityTest : AppStart() {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Background work needs real time, so each of up to 1000 rounds idles the main looper, checks
     * the condition and sleeps 5 ms. It throws once the rounds run out.
     */
    private fun idleUntil(condition: () -> Boolean) {
        for (i in 0 until 1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /** A ".yla" photo landscape: its manifest, a sky over a field, and the mask clearing the sky [withMask]. */
    private fun photoLandscapeFile(name: String = "meadow", withMask: Boolean = true): File {
        // A 40x30 image: rows 0 to 14 are sky and rows 15 to 29 are field. The tests sample (20,
        // 5) in the sky and (20, 25) in the field.
        fun bitmap(sky: Int, field: Int) =
            Bitmap.createBitmap(IntArray(40 * 30) { if (it / 40 < 15) sky else field }, 40, 30, Bitmap.Config.ARGB_8888)
        val file = File(folder.root, "$name.yla")
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write("""{"name": "Meadow", "type": "picture"}""".toByteArray())
            zip.putNextEntry(ZipEntry("photo.jpg"))
            bitmap(Color.rgb(80, 150, 230), Color.rgb(40, 150, 50)).compress(Bitmap.CompressFormat.JPEG, 100, zip)
            // Leaves the lambda early, so the zip is still closed but holds only the manifest and
            // the photo.
            if (!withMask) return@use
            zip.putNextEntry(ZipEntry("mask.png"))
            bitmap(Color.TRANSPARENT, Color.WHITE).compress(Bitmap.CompressFormat.PNG, 100, zip)
        }
        return file
    }

    @Test
    fun importedPhotoLandscapeOpensTheEditorStepByStep() {
        val main = startMainActivity()
        val fragment = fragmentOf(main)!!
        // Runs the import task for the file's URI on the main fragment.
        fragment.runLandscapeTask(fragment.createImportTaskFor(Uri.fromFile(photoLandscapeFile())), true)
        var started: android.content.Intent? = null
        idleUntil {
            // Each call takes the next started intent off the shadow's queue, so the loop keeps
            // the first one it finds.
            started = shadowOf(main.get()).nextStartedActivity
            started != null
        }
        assertEquals(SkyEraserActivity::class.java.name, started!!.component!!.className)
        val landscapeId = started!!.getStringExtra(SkyEraserActivity.EXTRA_LANDSCAPE_ID)!!
        // The landscape id ends with the file's name, "meadow", without its extension.
        assertTrue(landscapeId.endsWith("/meadow"))
        // The import also makes this landscape the main location's landscape.
        assertEquals(landscapeId, fragment.win.getLocationManager().getMainLocation().resolveLandscapeId())

        // The first step: the photo cut out by its mask, in the sky's light once loaded.
        val editor = Robolectric.buildActivity(SkyEraserActivity::class.java, started).setup().get()
        fun step() = editor.supportFragmentManager.findFragmentById(R.id.step_container) as SkyEraserFragment?
        idleUntil { step()?.isBusy == false }
        assertEquals(SkyEraserFragment::class.java, step()!!.javaClass)
        val preview = (step()!!.previewView.drawable as BitmapDrawable).bitmap
        // Clear sky and an opaque field show that the mask was applied to the preview.
        assertEquals(0, Color.alpha(preview.getPixel(20, 5)))
        assertEquals(255, Color.alpha(preview.getPixel(20, 25)))
        assertNotNull(step()!!.previewView.colorFilter)

        // Next: the sky edge; Done stores it and closes the editor.
        val next = editor.findViewById<Button>(R.id.next_button)
        next.performClick()
        val blur = step() as BlurFragment
        assertEquals("Sky edge", blur.requireView().findViewById<TextView>(R.id.title).text)
        // On the last step, the Next button reads "Done", and pressing it closes the editor.
        assertEquals("Done", next.text)
        next.performClick()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun photoWithoutMaskGetsItFromTheServerAndATapErasesTheFieldFromIt() {
        val main = startMainActivity()
        val fragment = fragmentOf(main)!!
        fragment.runLandscapeTask(fragment.createImportTaskFor(Uri.fromFile(photoLandscapeFile("field", false))), true)
        var started: android.content.Intent? = null
        idleUntil {
            started = shadowOf(main.get()).nextStartedActivity
            started != null
        }
        val editor = Robolectric.buildActivity(SkyEraserActivity::class.java, started).setup().get()
        fun step() = editor.supportFragmentManager.findFragmentById(R.id.step_container) as SkyEraserFragment?
        idleUntil { step()?.isBusy == false }
        // The file had no mask, so this mask was produced while the step loaded. It clears the sky
        // and keeps the field.
        val mask = step()!!.photoData.mask!!
        assertEquals(0, Color.alpha(mask.getPixel(20, 5)))
        assertEquals(255, Color.alpha(mask.getPixel(20, 25)))

        // A tap on the field in the preview.
        val preview = step()!!.previewView
        val point = floatArrayOf(20f, 25f)
        // Maps the photo pixel (20, 25) through the preview's image matrix into view coordinates,
        // so the tap lands on that field pixel.
        preview.imageMatrix.mapPoints(point)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0))
        }
        // The tap erased the field pixel it hit.
        assertEquals(0, Color.alpha((preview.drawable as BitmapDrawable).bitmap.getPixel(20, 25)))
        editor.findViewById<Button>(R.id.next_button).performClick()
        // This local name shadows the folder rule inside this test. It holds the imported
        // landscape's local folder.
        val folder = LandscapeInfoCollection[started!!.getStringExtra(SkyEraserActivity.EXTRA_LANDSCAPE_ID)!!]!!.localPath
        val saved = BitmapFactory.decodeFile(File(folder, "mask.png").path)
        // The saved mask keeps the erased pixel.
        assertEquals(0, Color.alpha(saved.getPixel(20, 25)))
    }
}
