package yo.host.ui.options

import android.app.Activity
import android.webkit.WebView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import billing.BillingModel
import eb.BaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ScreenTest
import yo.app.R
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

/**
 * The phone's option screens, each started from the intent the main menu sends; the host loads
 * the model first.
 */
@RunWith(RobolectricTestRunner::class)
class OptionsScreensTest : ScreenTest() {
    @After
    fun restoreLicence() {
        YoModel.edition = Edition.UNLIMITED
        BillingModel.STORE.setForTest(unlimitedSubscribed = false, unlockedForPeople = false)
        YoModel.licenseManager.updateUnlimited()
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

    private fun preferences(activity: Activity): PreferenceFragmentCompat =
        (activity as BaseActivity<*>).supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat

    private fun shownTitles(activity: Activity): List<String> {
        val screen = preferences(activity).preferenceScreen
        return (0 until screen.preferenceCount).map { screen.getPreference(it) }.filter { it.isVisible }.map { it.title.toString() }
    }

    @Test
    fun advancedHidesTheAdPreferencesFromAPaidUserAndSendReportReturnsFive() {
        loadModel()
        YoModel.edition = Edition.FREE
        YoModel.licenseManager.billingModel = BillingModel.STORE
        YoModel.licenseManager.updateUnlimited()
        val free = start(AdvancedActivity::class.java)
        assertEquals("Advanced", free.title)
        assertEquals(listOf("I want to have fun", "Exit confirmation", "Disable ads on app launch", "Show tomorrow", "Advertising",
            "Blocked accounts", "Send report"), shownTitles(free))

        BillingModel.STORE.setForTest(unlimitedSubscribed = true, unlockedForPeople = false)
        YoModel.licenseManager.updateUnlimited()
        val paid = start(AdvancedActivity::class.java)
        assertEquals(listOf("I want to have fun", "Show tomorrow", "Blocked accounts", "Send report"), shownTitles(paid))

        preferences(paid).findPreference<Preference>("send_report")!!.performClick()
        assertTrue(paid.isFinishing)
        assertEquals(5, shadowOf(paid).resultCode)
    }

    @Test
    fun debugSettingsStoreTheirSwitchesWhenLeft() {
        DebugOptions.isFpsCounterVisible = false
        val controller = launch(DebugSettingsActivity::class.java)
        assertEquals("Debug", controller.get().title)
        val fps = preferences(controller.get()).findPreference<SwitchPreferenceCompat>("fps_counter")!!
        assertFalse(fps.isChecked)
        fps.performClick()
        controller.pause()
        assertTrue(DebugOptions.isFpsCounterVisible)
        DebugOptions.isFpsCounterVisible = false
    }
}
