/*
 * Drives the phone's option screens under Robolectric through ScreenTest's start, launch,
 * loadModel, idle and runUntil helpers, checking what each screen shows and what it sends back.
 * Preference screens are read through the fragment at android.R.id.content, and list screens by
 * building each adapter row. Started activities are read from the shadow's record, and their
 * results are fed back with receiveResult. Tests change shared singletons: the edition, the store
 * billing model, DebugOptions, SoundOptions and the weather provider ids. Most tests put back what
 * they changed, and restoreLicence resets the licence after every test.
 */
package yo.host.ui.options

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.webkit.WebView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.tv.ProviderSettingsActivity
import billing.BillingModel
import eb.BaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import testing.ScreenTest
import yo.app.R
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.SoundOptions
import yo.lib.mp.model.weather.WeatherManager

/**
 * The phone's option screens, each started from the intent the main menu sends; the host loads
 * the model first.
 */
@RunWith(RobolectricTestRunner::class)
class OptionsScreensTest : ScreenTest() {
    /**
     * Runs after every test, even ones that never touched the licence, so a free edition or a paid
     * subscription cannot carry over to the next test. updateUnlimited comes last so the licence
     * manager recomputes from the restored edition and store.
     */
    @After
    fun restoreLicence() {
        YoModel.edition = Edition.UNLIMITED
        BillingModel.STORE.setForTest(unlimitedSubscribed = false, unlockedForPeople = false)
        YoModel.licenseManager.updateUnlimited()
    }

    /**
     * Calls a public no-argument method by name through reflection, as the page's JavaScript calls
     * the bridge object. The result is returned unchanged, and is null for a void method.
     */
    private fun call(bridge: Any, name: String): Any? =
        bridge.javaClass.getMethod(name).apply { isAccessible = true }.invoke(bridge)

    @Test
    fun aboutShowsThePageWithTheVersionAndItsBridgeReachesTheActivity() {
        val activity = start(AboutActivity::class.java)
        assertEquals("About", activity.title)
        // The page is loaded with loadDataWithBaseURL, so the shadow's last such call holds both
        // the base URL and the HTML.
        val web = shadowOf(activity.findViewById<WebView>(R.id.web_content))
        assertEquals("file:///android_asset/about/about.html", web.lastLoadDataWithBaseURL.baseUrl)
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("javaApi.getBuildVersion()"))
        // The page asks the bridge for the version and its other texts.
        val bridge = web.getJavascriptInterface("javaApi")
        assertEquals("1.0", call(bridge, "getBuildVersion"))
        assertEquals("Made in Russia with Love.", call(bridge, "getMessageFromRussia"))
        // A tap on the version switches debug mode and closes the screen.
        val debugMode = DebugOptions.isDebugMode
        // The activity is finishing right after the call, while the debug flag is read only after
        // idle has run the main looper's pending work.
        call(bridge, "enableDebug")
        assertTrue(activity.isFinishing)
        idle()
        assertEquals(!debugMode, DebugOptions.isDebugMode)
        // Put back to the value read before the tap, since DebugOptions outlives the test.
        DebugOptions.isDebugMode = debugMode
    }

    /**
     * Casts to BaseActivity to reach its support fragment manager. The options activities are
     * expected to host their PreferenceFragmentCompat in android.R.id.content.
     */
    private fun preferences(activity: Activity): PreferenceFragmentCompat =
        (activity as BaseActivity<*>).supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat

    /**
     * Reads top-level preferences only, in screen order, skipping any whose isVisible is false.
     * Nested preferences are not looked into.
     */
    private fun shownTitles(activity: Activity): List<String> {
        val screen = preferences(activity).preferenceScreen
        return (0 until screen.preferenceCount).map { screen.getPreference(it) }.filter { it.isVisible }.map { it.title.toString() }
    }

    @Test
    fun advancedHidesTheAdPreferencesFromAPaidUserAndSendReportReturnsFive() {
        // The free edition with the store model, left unsubscribed by restoreLicence, makes the
        // unpaid case: seven rows, three of which are hidden once paid.
        loadModel()
        YoModel.edition = Edition.FREE
        YoModel.licenseManager.billingModel = BillingModel.STORE
        YoModel.licenseManager.updateUnlimited()
        val free = start(AdvancedActivity::class.java)
        assertEquals("Advanced", free.title)
        assertEquals(listOf("I want to have fun", "Exit confirmation", "Disable ads on app launch", "Show tomorrow", "Advertising",
            "Blocked accounts", "Send report"), shownTitles(free))

        // A store subscription makes the user paid. A second activity is started so the screen is
        // built again under the new licence state: Exit confirmation, Disable ads on app launch
        // and Advertising are gone.
        BillingModel.STORE.setForTest(unlimitedSubscribed = true, unlockedForPeople = false)
        YoModel.licenseManager.updateUnlimited()
        val paid = start(AdvancedActivity::class.java)
        assertEquals(listOf("I want to have fun", "Show tomorrow", "Blocked accounts", "Send report"), shownTitles(paid))

        // The report row finishes the advanced screen with result code 5, not RESULT_OK (-1).
        preferences(paid).findPreference<Preference>("send_report")!!.performClick()
        assertTrue(paid.isFinishing)
        assertEquals(5, shadowOf(paid).resultCode)
    }

    @Test
    fun debugSettingsStoreTheirSwitchesWhenLeft() {
        DebugOptions.isFpsCounterVisible = false
        // launch returns the controller rather than the activity, so the test can drive the
        // lifecycle up to pause itself.
        val controller = launch(DebugSettingsActivity::class.java)
        assertEquals("Debug", controller.get().title)
        val fps = preferences(controller.get()).findPreference<SwitchPreferenceCompat>("fps_counter")!!
        assertFalse(fps.isChecked)
        fps.performClick()
        // The stored value is read only after pause, the point at which leaving the screen stores
        // the switches.
        controller.pause()
        assertTrue(DebugOptions.isFpsCounterVisible)
        DebugOptions.isFpsCounterVisible = false
    }

    /**
     * Builds each row view straight from the adapter with no recycled view and joins label and
     * value, for example "Current weather (KJFK): METAR".
     */
    private fun rows(list: ListView): List<String> = (0 until list.adapter.count).map {
        val row = list.adapter.getView(it, null, list)
        row.findViewById<TextView>(R.id.label).text.toString() + ": " + row.findViewById<TextView>(R.id.value).text
    }

    @Test
    fun locationWeatherSettingsListTheStationsAndOpenTheProviderSettingsOfTheLocation() {
        loadModel()
        // Forcing METAR for current weather makes the row show the station code, KJFK for New
        // York.
        WeatherManager.setProviderId("current", "metar")
        // New York is not known yet: its info comes from the location server first.
        val intent = Intent(RuntimeEnvironment.getApplication(), LocationWeatherSettingsActivity::class.java)
            .putExtra("locationId", "gn:5128581")
        val activity = start(LocationWeatherSettingsActivity::class.java, intent)
        // The title becomes the location's name only once its info has arrived, so the list is
        // read after that.
        runUntil { activity.title == "New York" }
        val list = activity.findViewById<ListView>(R.id.list)
        assertEquals(listOf("Current weather (KJFK): METAR", "Weather forecast: Default"), rows(list))

        shadowOf(list).performItemClick(0)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("yo.lib.mp.ui.ACTION_CURRENT_WEATHER_SETTINGS", started.intent.action)
        // The first row opens the current-weather provider settings for a result with request code
        // 1. The location id, request id and provider id travel as extras.
        assertEquals(1, started.requestCode)
        assertEquals("gn:5128581", started.intent.getStringExtra("locationId"))
        assertEquals("current", started.intent.getStringExtra("requestId"))
        assertEquals("metar", started.intent.getStringExtra("providerId"))

        // Back from the provider settings, where the server's choice was taken: the rows follow.
        WeatherManager.setProviderId("current", null)
        // The result carries no data, so the expected rows follow WeatherManager's provider ids:
        // clearing the id turns METAR back into Default and drops the station.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("Current weather: Default", "Weather forecast: Default"), rows(list))
    }

    /**
     * Opens the provider screen the weather settings asked for, as the system resolves it, picks
     * the provider [name] there (none: Back) and hands its result back to the settings; answers
     * that result.
     */
    private fun pick(settings: Activity, name: String?): Int {
        val started = shadowOf(settings).nextStartedActivityForResult
        // Resolving the intent as the system would checks that its action is declared for
        // ProviderSettingsActivity, instead of building that activity by name.
        val target = settings.packageManager.resolveActivity(started.intent, 0)!!.activityInfo
        assertEquals(ProviderSettingsActivity::class.java.name, target.name)
        // A copy of the started intent with the resolved class set explicitly, leaving the
        // original unchanged for receiveResult.
        val screen = Robolectric.buildActivity(ProviderSettingsActivity::class.java, Intent(started.intent).setClassName(settings, target.name)).setup().get()
        // Looked up again on each use, since the current guided step fragment may not exist yet or
        // may change while the looper runs.
        val step = { GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(screen.supportFragmentManager) }
        // A pick while the load of the weather in force runs would ask first.
        runUntil { step()?.isResumed == true && !WeatherManager.isLoading("gn:5128581", "current", null) }
        if (name == null) screen.onBackPressedDispatcher.onBackPressed() else {
            // Takes the first action whose title starts with name, so "NWS" also matches a longer
            // title beginning with it.
            val position = step()!!.actions.indexOfFirst { it.title.startsWith(name) }
            // The action is selected first and idle lets the list settle, so an item view exists
            // at that position when it is clicked.
            step()!!.selectedActionPosition = position
            idle()
            step()!!.getActionItemView(position).performClick()
        }
        idle()
        assertTrue(screen.isFinishing)
        // The provider screen's result code goes back to the settings screen with the originally
        // started intent, which identifies the request.
        shadowOf(settings).receiveResult(started.intent, shadowOf(screen).resultCode, null)
        return shadowOf(screen).resultCode
    }

    @Test
    fun theWeatherRowsOpenTheProvidersOfTheLocationAndShowThePick() {
        loadModel()
        WeatherManager.setProviderId("current", null)
        WeatherManager.setProviderId("forecast", null)
        val intent = Intent(RuntimeEnvironment.getApplication(), LocationWeatherSettingsActivity::class.java)
            .putExtra("locationId", "gn:5128581")
        val activity = start(LocationWeatherSettingsActivity::class.java, intent)
        runUntil { activity.title == "New York" }
        val list = activity.findViewById<ListView>(R.id.list)
        shadowOf(list).performItemClick(0)
        // Row 0 is current weather; picking OpenWeatherMap answers RESULT_OK, and the row then
        // shows that name.
        assertEquals(Activity.RESULT_OK, pick(activity, "OpenWeatherMap"))
        assertEquals(listOf("Current weather: OpenWeatherMap", "Weather forecast: Default"), rows(list))
        // NWS is offered for a place in the USA only.
        shadowOf(list).performItemClick(1)
        pick(activity, "NWS")
        assertEquals(listOf("Current weather: OpenWeatherMap", "Weather forecast: NWS"), rows(list))
        shadowOf(list).performItemClick(1)
        // Back without a pick answers RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, pick(activity, null))
        // Cleared so later tests start with Default providers.
        WeatherManager.setProviderId("current", null)
        WeatherManager.setProviderId("forecast", null)
    }

    /**
     * A settings screen with the sound, subscription and alert preferences, laid out as its xml would.
     */
    class PreferencesFragment : PreferenceFragmentCompat() {
        /**
         * Builds the screen in code. Each layoutResource names the row layout the test reads views
         * from, and the alert's click action renames the alert so a button tap shows in its title.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = preferenceManager.context
            val screen = preferenceManager.createPreferenceScreen(context)
            // The key "sound" is how the test finds this preference again; added first, it is list
            // child 0.
            screen.addPreference(SoundPreference(context).apply { key = "sound"; title = "Rain"; layoutResource = R.layout.sound_preference })
            screen.addPreference(SubscriptionPreference(context).apply { layoutResource = R.layout.subscription_preference })
            screen.addPreference(AlertPreference(context).apply { text = "Notifications are off"; clickAction = { title = "opened" } })
            preferenceScreen = screen
        }
    }

    @Test
    fun theSoundSliderSetsTheVolumeAndPlaysThePreviewTheSubscriptionShowsTheUnpaidStateAndTheAlertItsButton() {
        // Every data source gets an empty media info so the shadow player can prepare the preview.
        // The create listener keeps every player made so the test can reach the preview.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val players = ArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        loadModel()
        // The store model with no subscription is what makes the subscription row show the unpaid
        // texts checked below.
        YoModel.licenseManager.billingModel = BillingModel.STORE
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = PreferencesFragment()
        // commitNow adds the fragment synchronously, and idle then lets the list lay out its rows
        // so getChildAt finds them.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        val rows = fragment.listView
        assertEquals("Rain", rows.getChildAt(0).findViewById<TextView>(R.id.soundName).text)

        // The user drags the bar to 40: the preview plays at that volume, and stops on release.
        val bar = rows.getChildAt(0).findViewById<SeekBar>(R.id.seekBar)
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        // Progress changes between start and stop of tracking, as in a drag; 40 on the bar gives
        // 0.4 volume on the player.
        bar.progress = 40
        // single() also checks that exactly one player was created for the preview.
        val preview = players.single()
        assertTrue(preview.isPlaying)
        assertEquals(0.4f, shadowOf(preview).leftVolume, 1e-4f)
        assertEquals(40, fragment.findPreference<SoundPreference>("sound")!!.getProgress())
        drag.onStopTrackingTouch(bar)
        assertFalse(preview.isPlaying)
        // Another drag: the volume stored in the options stops the preview.
        drag.onStartTrackingTouch(bar)
        assertTrue(preview.isPlaying)
        val volume = SoundOptions.volume
        SoundOptions.volume = 0.4f
        YoModel.options.apply()
        assertFalse(preview.isPlaying)
        // Restored and applied again, since SoundOptions outlives the test.
        SoundOptions.volume = volume
        YoModel.options.apply()

        // Children are read by position: 0 sound, 1 subscription, 2 alert, the order
        // onCreatePreferences added them.
        val subscription = rows.getChildAt(1)
        assertEquals("Remove limitations", subscription.findViewById<TextView>(R.id.title).text)
        assertEquals("No ads. All landscapes available.", subscription.findViewById<TextView>(R.id.summary).text)

        val alert = rows.getChildAt(2)
        assertEquals("Notifications are off", alert.findViewById<TextView>(R.id.text).text)
        val button = alert.findViewById<TextView>(R.id.button)
        assertEquals("Open Notification Settings", button.text)
        // The button runs the preference's clickAction, which this fragment set to rename it, so
        // the new title shows the tap reached it.
        button.performClick()
        assertEquals("opened", fragment.preferenceScreen.getPreference(2).title)
    }
}
