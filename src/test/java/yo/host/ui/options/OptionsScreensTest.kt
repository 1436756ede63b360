package yo.host.ui.options

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import eb.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.LocalServerTest
import yo.app.R
import yo.host.YoWindowApplication
import yo.lib.mp.model.options.DebugOptions

/**
 * The phone's option screens, each started from the intent the main menu sends; the host loads
 * the model first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class OptionsScreensTest : LocalServerTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun runUntil(condition: () -> Boolean) {
        for (i in 0 until 2000) {
            idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    private fun <T : BaseActivity<*>> start(type: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        runUntil { activity.isCreated }
        idle()
        return activity
    }

    private fun call(bridge: Any, name: String): Any? =
        bridge.javaClass.getMethod(name).apply { isAccessible = true }.invoke(bridge)

    @Test
    fun aboutShowsThePageWithTheVersionAndItsBridgeReachesTheActivity() {
        val activity = start(AboutActivity::class.java)
        assertEquals("About", activity.title)
        val web = shadowOf(activity.findViewById<WebView>(R.id.web_content))
        assertEquals("file:///android_asset/about/about.html", web.lastLoadDataWithBaseURL.baseUrl)
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("javaApi.getBuildVersion()"))
        // The page asks the bridge for the version and its other texts.
        val bridge = web.getJavascriptInterface("javaApi")
        assertEquals("1.0", call(bridge, "getBuildVersion"))
        assertEquals("Made in Russia with Love.", call(bridge, "getMessageFromRussia"))
        // A tap on the version switches debug mode and closes the screen.
        val debugMode = DebugOptions.isDebugMode
        call(bridge, "enableDebug")
        assertTrue(activity.isFinishing)
        idle()
        assertEquals(!debugMode, DebugOptions.isDebugMode)
        DebugOptions.isDebugMode = debugMode
    }
}
