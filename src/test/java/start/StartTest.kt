package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.home.MainFragment
import com.squareup.picasso.Picasso
import core.AppFlags
import host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import testing.LocalServerTest
import yo.activity.MainActivity
import yo.host.YoWindowApplication
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import java.io.File

/**
 * The app's start, as Android does it: the Application, then the launcher activity through its
 * lifecycle, with the main looper running the startup load. startsTheApp is the README's start
 * command: it leaves target/start/screenshot.png and target/start/start.log.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : LocalServerTest() {
    private val log = StringBuilder()

    @After
    fun restore() {
        shadowOf(Looper.getMainLooper()).idle()
        AppFlags.beta = false
        YoModel.store = Store.PLAY_STORE
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    private fun note(line: String) {
        log.append(line).append('\n')
    }

    private fun runUntil(what: String, condition: () -> Boolean) {
        for (i in 0 until 2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) {
                note("started: $what")
                return
            }
            Thread.sleep(5)
        }
        throw AssertionError("timed out: $what")
    }

    private fun startMainActivity(): ActivityController<MainActivity> {
        note("server: ${server.url}")
        note("application: ${org.robolectric.RuntimeEnvironment.getApplication().javaClass.name}, Host.start2 ran")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        note("activity: MainActivity created, started, resumed")
        runUntil("model load (YoModel.loadTask success=${YoModel.loadTask.isSuccess})") { Host.getInstance().isReady }
        runUntil("MainFragment shown") { fragmentOf(controller) != null }
        runUntil("window session") { fragmentOf(controller)!!.win.isActive() }
        return controller
    }

    private fun fragmentOf(controller: ActivityController<MainActivity>): MainFragment? =
        controller.get().supportFragmentManager.fragments.firstOrNull() as? MainFragment

    @Test
    fun startsTheApp() {
        val controller = startMainActivity()
        val win = fragmentOf(controller)!!.win
        val host = win.getWindowScreen().getLandscapePanel().landscapeHost
        note("landscape: ${host.landscape.info.id} at ${win.getLocationManager().getMainLocation().mainResolvedId}")
        val buttons = ArrayList<String>()
        collectButtons(win.container, buttons)
        note("window buttons: $buttons")
        assertTrue(host.hasLandscape())
        assertTrue(win.glView.getStage().children.contains(win.getWindowScreen()))
        assertEquals(listOf("Landscape", "Share", "Radar", "Search", "Help", "Pro"), buttons)

        val out = File("target/start").apply { mkdirs() }
        val view = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        note("screenshot: ${view.width}x${view.height} target/start/screenshot.png")
        ShadowLog.getLogs().forEach { note("log ${it.tag}: ${it.msg}") }
        File(out, "start.log").writeText(log.toString())
        controller.pause().stop().destroy()
    }

    @Test
    fun pauseAndResumeReachHostAndStage() {
        val controller = startMainActivity()
        val win = fragmentOf(controller)!!.win
        val renderer = win.glView.renderer
        controller.pause()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Host.getInstance().isPaused)
        assertTrue(renderer.isPaused)
        assertTrue(renderer.stage.isPaused)
        controller.stop()
        assertFalse(Host.getInstance().hasStartedActivities())
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Host.getInstance().isPaused)
        assertTrue(Host.getInstance().hasStartedActivities())
        assertFalse(renderer.isPaused)
        assertFalse(renderer.stage.isPaused)
    }

    private fun collectButtons(view: View, out: MutableList<String>) {
        if (view is Button) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectButtons(view.getChildAt(i), out)
    }
}
