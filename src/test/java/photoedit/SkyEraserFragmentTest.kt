/*
 * Hosts SkyEraserFragment in a plain FragmentActivity over a photo landscape stored under a unique
 * id, with requests going to a local server and London as the home. Moving the time slider to its
 * middle sets local hour 12 with full white light; moving it to 0 sets hour 0 with a dim, low-red
 * light. The location button does nothing while the landscape loads. After loading, a press moves
 * the sky to Oxford and keeps the chosen hour. tearDown removes the landscape, restores the home
 * id and the server URL, and stops the server.
 */
package photoedit

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.slider.Slider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.color.ColorUtil
import server.LocalServer
import testing.LandscapeStage
import testing.TestSystem
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.DebugOptions

@RunWith(RobolectricTestRunner::class)
class SkyEraserFragmentTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val server = LocalServer()
    /**
     * The nanoTime suffix gives each test instance its own id in the shared
     * LandscapeInfoCollection.
     */
    private val landscapeId = "photo-sky-${System.nanoTime()}"
    /**
     * The home id held before the test, restored in tearDown.
     */
    private var homeId: String? = null

    /** A photo landscape in London, the home. */
    @Before
    fun setUp() {
        TestSystem.start()
        server.start()
        // Points the app's server URL at the local server for the length of the test.
        DebugOptions.setServerUrl(server.url)
        val london = LandscapeStage.london()
        // Adds London only when the collection lacks it, leaving an existing entry in place.
        if (LocationInfoCollection.getOrNull(london.id) == null) LocationInfoCollection.put(london)
        homeId = YoModel.locationManager.homeId
        YoModel.locationManager.homeId = london.id
        // A 40x30 sky over a field, saved as the landscape's photo.jpg. Its width, 40, is what the
        // landscape view's content shows once loaded.
        val pixels = IntArray(40 * 30) { if (it / 40 < 15) Color.rgb(80, 150, 230) else Color.rgb(40, 150, 50) }
        File(folder.root, "photo.jpg").outputStream().use {
            Bitmap.createBitmap(pixels, 40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        val info = LandscapeInfo(landscapeId)
        info.localPath = folder.root.path
        info.manifest = LandscapeManifest().apply { type = "picture" }
        LandscapeInfoCollection.put(info)
    }

    @After
    fun tearDown() {
        LandscapeInfoCollection.remove(landscapeId)
        YoModel.locationManager.homeId = homeId
        server.stop()
        DebugOptions.setServerUrl(null)
    }

    private fun host(): SkyEraserFragment {
        val fragment = SkyEraserFragment("SkyEraserFragmentTest")
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // The fragment gets a blank 40x30 photo and no mask.
        fragment.photoData = PhotoData(LandscapeInfoCollection[landscapeId], photo, null, true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "SkyEraserFragment").commitNow()
        return fragment
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Each of up to 400 rounds idles the main looper, checks the condition and sleeps 5 ms; it
        // throws once the rounds run out.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    private fun drag(slider: Slider, fraction: Float) {
        val x = slider.width * fraction
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, slider.height / 2f, 0))
        }
    }

    /**
     * The cast fails the test unless the preview's filter is a LightingColorFilter; colorMultiply
     * holds the light's color.
     */
    private fun filterColor(fragment: SkyEraserFragment) = (fragment.previewView.colorFilter as LightingColorFilter).colorMultiply

    @Test
    fun timeSliderLightsThePhotoWithTheSkyOfThatHour() {
        val fragment = host()
        idleUntil { !fragment.isBusy }
        assertEquals(40f, fragment.landscapeView.content.width, 0f)
        val slider = fragment.requireView().findViewById<Slider>(R.id.time_slider)

        drag(slider, 0.5f)
        assertEquals(12f, fragment.landscapeView.context.time.localRealHour, 0.01f)
        // Masking with 0xFFFFFF drops the alpha byte, so noon light must be pure white.
        assertEquals(0xFFFFFF, filterColor(fragment) and 0xFFFFFF)

        // At midnight the sun is far below the horizon: night light.
        drag(slider, 0f)
        assertEquals(0f, fragment.landscapeView.context.time.localRealHour, 0.01f)
        // At hour 0, the light's red channel is below 64 of 255.
        assertTrue(ColorUtil.red(filterColor(fragment)) < 64)
    }

    @Test
    fun locationButtonMovesTheSkyToTheSelectedPlaceOnceTheLandscapeIsLoaded() {
        val fragment = host()
        val button = fragment.requireView().findViewById<View>(R.id.location_button)
        // While the landscape loads, a press does nothing.
        assertTrue(fragment.isBusy)
        // This press comes while the landscape is still loading.
        button.performClick()
        idleUntil { !fragment.isBusy }
        val moment = fragment.landscapeView.context.momentModel
        // The first location after loading is this id; the press during loading did not change it.
        assertEquals("gn:2643743", moment.locationInfo?.id)

        val slider = fragment.requireView().findViewById<Slider>(R.id.time_slider)
        drag(slider, 0f)
        button.performClick()
        // The move to the new location is asynchronous, so the test waits for the moment to report
        // its id.
        idleUntil { moment.locationInfo?.id == "gn:2640729" }
        assertEquals("Oxford", moment.locationInfo?.name)
        // The hour set before the move stays at 0 after it.
        assertEquals(0f, fragment.landscapeView.context.time.localRealHour, 0.01f)
        assertFalse(fragment.isBusy)
    }
}
