package testing

import android.content.Intent
import android.os.Looper
import com.squareup.picasso.Picasso
import eb.BaseActivity
import host.Host
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel

/**
 * Base of tests of the app's screens: the app starts as on a device (its Application starts the
 * host), and each screen is started from the intent the app sends, then made once the host has
 * loaded the model.
 */
@Config(application = YoWindowApplication::class)
abstract class ScreenTest : LocalServerTest() {
    @After
    fun endApplication() {
        // One process makes one Application, a test run one per test: the next start sets
        // Picasso's singleton again.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun runUntil(condition: () -> Boolean) {
        // 2000 rounds with a 5 ms sleep: about 10 s before "timed out".
        for (i in 0 until 2000) {
            idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /**
     * The host's model load, which the first screen waits for.
     */
    protected fun loadModel() {
        // The load reads the stored options, the local server's URL among them.
        YoModel.options.apply()
        // An empty task gives the queue something to run; the queue reports ready only once the
        // host's model load has gone through.
        Host.getInstance().taskQueue.enqueue {}
        runUntil { Host.getInstance().taskQueue.isReady() }
    }

    protected fun <T : BaseActivity<*>> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        // setup() runs create, start, resume and visible; BaseActivity's own isCreated can come
        // later, once the host has loaded.
        val controller = Robolectric.buildActivity(type, intent).setup()
        runUntil { controller.get().isCreated }
        // Runs the work that creation posted before the test looks at the screen.
        idle()
        return controller
    }

    protected fun <T : BaseActivity<*>> start(type: Class<T>, intent: Intent? = null): T = launch(type, intent).get()
}
