/*
 * Starts the main activity through the base class's startMainActivity, then checks what the
 * started screen holds and how lifecycle steps reach the app. Each test drives the Robolectric
 * activity controller and idles the main looper so posted work runs. It then reads process-wide
 * objects such as Host.getInstance(), the renderer's stage and the license manager's change
 * signal. The button check walks the view tree depth-first, so the expected list follows layout
 * order.
 */
package start

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import controller.WeatherFeatures
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rs.lib.mp.event.EventListener
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel

/**
 * The start brings the app up, and the activity's pause and resume reach Host and the stage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class StartTest : AppStart() {
    @Test
    fun startShowsMainFragmentAndItsWindow() {
        val controller = startMainActivity()
        // fragmentOf can return null; the !! makes a missing fragment fail the test at once rather
        // than at a later assertion.
        val win = fragmentOf(controller)!!.win
        val host = win.getWindowScreen().getLandscapePanel().landscapeHost
        assertTrue(host.hasLandscape())
        assertNotNull(win.pixiResource)
        assertTrue(win.glView.getStage().children.contains(win.getWindowScreen()))
        val buttons = ArrayList<String>()
        collectButtons(win.container, buttons)
        // The comparison is ordered, so it follows the depth-first walk of collectButtons: adding,
        // removing or moving a button in the layout changes this expected sequence.
        assertEquals(listOf("Landscape", "Share", "Radar", "Search", "Help", "Pro", "Menu"), buttons)
    }

    @Test
    fun pauseAndResumeReachHostAndStage() {
        val controller = startMainActivity()
        val renderer = fragmentOf(controller)!!.win.glView.renderer
        controller.pause()
        // The pause reaches Host and the stage through work on the main looper, so the paused
        // checks only hold once it has been idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Host.getInstance().isPaused)
        assertTrue(renderer.isIdle())
        assertTrue(renderer.stage.isPaused)
        controller.stop()
        // After stop no activity counts as started for Host; start().resume() below then runs the
        // reverse path, again followed by an idle.
        assertFalse(Host.getInstance().hasStartedActivities())
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Host.getInstance().isPaused)
        assertTrue(Host.getInstance().hasStartedActivities())
        assertFalse(renderer.isIdle())
        assertFalse(renderer.stage.isPaused)
    }

    @Test
    fun destroyReleasesTheWindowsWeatherFeatures() {
        val controller = startMainActivity()
        val features = fragmentOf(controller)!!.win.weatherFeatures
        // The listener is read by reflection from the field named licenseListener, so renaming
        // that field breaks this test; the value is kept to look it up after destroy.
        val listener = WeatherFeatures::class.java.getDeclaredField("licenseListener").apply { isAccessible = true }.get(features)
        controller.pause().stop().destroy()
        assertFalse(YoModel.licenseManager.onChange.contains(listener as EventListener<Any?>))
    }

    private fun collectButtons(view: View, out: MutableList<String>) {
        if (view is Button) out.add(view.text.toString())
        // Children are visited in index order, recursing into nested groups, which gives the order
        // the assertion above expects.
        if (view is ViewGroup) for (i in 0 until view.childCount) collectButtons(view.getChildAt(i), out)
    }
}
