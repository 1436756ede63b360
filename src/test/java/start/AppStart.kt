package start

import android.content.Intent
import android.os.Looper
import app.home.MainFragment
import com.squareup.picasso.Picasso
import core.AppFlags
import host.Host
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.LocalServerTest
import yo.activity.MainActivity
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel

/**
 * The app's start as Android does it, for tests run on yo.host.YoWindowApplication: the launcher
 * activity through its lifecycle, the main looper running the startup load, until the main
 * window's session has started. What started is noted in [log].
 */
abstract class AppStart : LocalServerTest() {
    protected val log = StringBuilder()

    @After
    fun restore() {
        // One process makes one Application, a test run one per test: the next start sets
        // Picasso's singleton again.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // The next test starts again from these values.
        AppFlags.beta = false
        YoModel.store = Store.PLAY_STORE
        // Work still posted to the main looper runs before the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun note(line: String) {
        log.append(line).append('\n')
    }

    private fun runUntil(what: String, condition: () -> Boolean) {
        // Gives up after 2000 rounds, at least 10 s of sleep, and fails naming the step.
        for (i in 0 until 2000) {
            // Idling first runs work posted since the last round before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) {
                note("started: $what")
                return
            }
            // The sleep lets work on other threads move on between rounds.
            Thread.sleep(5)
        }
        throw AssertionError("timed out: $what")
    }

    protected fun startMainActivity(intent: Intent? = null): ActivityController<MainActivity> {
        note("server: ${server.url}")
        note("application: ${RuntimeEnvironment.getApplication().javaClass.name}, Host.start2 ran")
        // The startup load reads the stored options, the local server's URL among them.
        YoModel.options.apply()
        // setup() takes the activity through create, start and resume.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        note("activity: MainActivity created, started, resumed")
        // The steps are awaited in order; each one depends on the one before.
        runUntil("model load") { Host.getInstance().isReady && YoModel.loadTask.isSuccess }
        runUntil("MainFragment shown") { fragmentOf(controller) != null }
        // fragmentOf() is non-null here, since the previous wait required it.
        runUntil("window session") { fragmentOf(controller)!!.win.isActive() }
        return controller
    }

    protected fun fragmentOf(controller: ActivityController<MainActivity>): MainFragment? =
        controller.get().supportFragmentManager.fragments.firstOrNull() as? MainFragment
}
