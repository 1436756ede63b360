package start

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import yo.host.YoWindowApplication
import java.io.File

/**
 * The start command (README): starts the app under Robolectric, then writes a screenshot of the
 * activity's window to target/start/screenshot.png and what started, then the app's log, to
 * target/start/start.log. Run alone (`-Dtest=AppLauncher`): its native graphics take a sandbox of
 * their own, and the app's native library loads in one sandbox only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppStart() {
    @Test
    fun start() {
        // Returns only once the main window's session is active.
        val controller = startMainActivity()
        val win = fragmentOf(controller)!!.win
        val host = win.getWindowScreen().getLandscapePanel().landscapeHost
        note("landscape: ${host.landscape.info.id} at ${win.getLocationManager().getMainLocation().mainResolvedId}")
        // The path is relative to the working directory of the test run.
        val out = File("target/start").apply { mkdirs() }
        val view = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Under native graphics mode this draws real pixels into the bitmap.
        view.draw(Canvas(bitmap))
        File(out, "screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        note("screenshot: ${view.width}x${view.height}, target/start/screenshot.png")
        // The app's log follows the start notes, so start.log begins with what started.
        ShadowLog.getLogs().forEach { note("log ${it.tag}: ${it.msg}") }
        File(out, "start.log").writeText(log.toString())
        // Ends the activity through pause, stop and destroy in that order.
        controller.pause().stop().destroy()
    }
}
