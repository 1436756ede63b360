/*
 * Drives the main screen's overflow menu under Robolectric: each test starts the main activity,
 * finds the menu button by its text and taps it, reads the popup's list of MenuItem entries, and
 * in most tests taps an item and checks the intent the shadow activity recorded. The helpers need
 * a fixed order: openMenu clicks and idles the main looper so the popup shows, then itemsOf or tap
 * act on its list, and itemsOf dismisses the popup so the next openMenu finds a fresh one. Static
 * model state set inside tests (edition, billing, debug mode, rate time, consent controller)
 * outlives a test, so restoreEdition resets it after each one. Results of started screens go back
 * through receiveResult, as if those screens had returned.
 */
package app.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import billing.BillingHelper
import billing.BillingModel
import host.Host
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.event.EventListener
import time.TimeUtil
import yo.lib.mp.model.options.GeneralOptions
import start.AppStart
import testing.NoWallpaperManager
import yo.activity.MainActivity
import yo.app.R
import yo.host.YoWindowApplication
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.host.ui.options.AdvancedActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.options.DebugOptions
import testing.TestSystem.runUntil

/**
 * The main screen's overflow menu, opened with the window's menu button, for a free non-debug
 * build in landscape orientation (where the location search item shows).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, qualifiers = "land", shadows = [NoWallpaperManager::class])
class OverflowMenuTest : AppStart() {
    @Test
    fun itemsOpenTheirScreens() {
        val controller = startMainActivity()
        // The free edition, with the store's billing (unpaid).
        YoModel.edition = Edition.FREE
        YoModel.licenseManager.billingModel = BillingModel.STORE
        // Called after both the edition and the billing model are set, so it runs with the new
        // values.
        YoModel.licenseManager.updateUnlimited()
        val fragment = fragmentOf(controller)!!
        val activity = shadowOf(controller.get())

        // The menu is opened fresh for the read; itemsOf closes it again, which is why each later
        // check opens its own menu.
        val titles = itemsOf(openMenu(fragment)).map { it.title }
        // The message shows the whole title list when an expected title is missing.
        for (title in listOf("Locations", "Landscape", "Weather", "Settings", "Share", "Problem?")) {
            assertTrue("$title in $titles", title in titles)
        }
        // Debug-only items stay out while DebugOptions.isDebugMode is false, the value
        // restoreEdition puts back after every test.
        assertFalse("Test" in titles || "Debug" in titles)
        // A free user is offered the full version once the trial is over.
        val offered = itemsOf(openMenu(fragment)).any { it.kind == 2 && it.iconId == R.drawable.ic_yowindow_circle_icon }
        // While the trial runs, offered must be false; once it is over, true.
        assertEquals(!YoModel.licenseManager.isTrial(), offered)

        tap(openMenu(fragment), "Weather")
        // nextStartedActivity takes the oldest recorded start off the queue, so each check below
        // reads the intent of the tap just before it.
        val weather = activity.nextStartedActivity
        assertEquals("yo.host.ui.options.LocationWeatherSettingsActivity", weather.component!!.className)
        // The weather screen gets the main location's resolved id in the "locationId" extra.
        assertEquals(fragment.win.getLocationManager().getMainLocation().mainResolvedId, weather.getStringExtra("locationId"))

        tap(openMenu(fragment), "Landscape")
        assertEquals("yo.host.ui.landscape.LandscapeOrganizerActivity", activity.nextStartedActivity.component!!.className)

        tap(openMenu(fragment), "Settings")
        assertEquals("yo.host.ui.options.AdvancedActivity", activity.nextStartedActivity.component!!.className)

        // The system search opens over the main screen: the activity's search manager is made.
        tap(openMenu(fragment), "Locations")
        // No activity start is checked for search, so the private mSearchManager field of
        // android.app.Activity is read by reflection; non-null means the activity created its
        // search manager.
        assertNotNull(android.app.Activity::class.java.getDeclaredField("mSearchManager").apply { isAccessible = true }.get(controller.get()))

        // The alarm button above the list opens the alarm list.
        openMenu(fragment)
        // The latest popup is the one the openMenu call above just showed.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.alarm).performClick()
        // The click closes the popup before the alarm list starts.
        assertFalse(popup.isShowing)
        assertEquals("yo.host.ui.alarm.AlarmListActivity", activity.nextStartedActivity.component!!.className)
    }

    @Test
    fun radarItemOpensTheRadarForAUsaLocation() {
        // The activity starts with this id in its intent, and the test expects it to become the
        // main location.
        val intent = Intent(Intent.ACTION_MAIN).putExtra("locationId", "gn:5128581")
        val controller = startMainActivity(intent)
        // The place's info, which tells its country, downloaded as the app does; the options the
        // start loaded have no server URL.
        DebugOptions.setServerUrl(server.url)
        LocationInfoDownloadTask(ServerLocationInfoRequest("gn:5128581")).start()
        // runUntil polls until the downloaded info is in the collection, so the radar item is
        // tapped only once the place's info is known.
        runUntil { LocationInfoCollection.getOrNull("gn:5128581") != null }
        tap(openMenu(fragmentOf(controller)!!), "Radar")
        assertEquals("yo.radar.RadarActivity", shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun landscapePickedInTheOrganizerOpensInTheMainWindow() {
        val controller = startMainActivity()
        val win = fragmentOf(controller)!!.win
        pickInOrganizer(controller, "Town")
        val host = win.getWindowScreen().getLandscapePanel().landscapeHost
        // The landscape loads asynchronously, so this polls until the host shows Town.
        runUntil { host.hasLandscape() && host.landscape.info.id == NativeLandscapeIds.ID_LANDSCAPE_TOWN }
        assertEquals(NativeLandscapeIds.ID_LANDSCAPE_TOWN, host.landscape.info.id)
        // The pick also becomes the main location's landscape, not only the one on screen.
        assertEquals(NativeLandscapeIds.ID_LANDSCAPE_TOWN, win.getLocationManager().getMainLocation().resolveLandscapeId())
    }

    @Test
    fun showcaseLandscapePickedInTheOrganizerComesFromTheServer() {
        val controller = startMainActivity()
        val host = fragmentOf(controller)!!.win.getWindowScreen().getLandscapePanel().landscapeHost
        // The id "201" resolves to a URL, and the host's landscape info id is that URL rather than
        // "201".
        val alpine = LandscapeServer.resolvePhotoLandscapeUrl("201")
        pickInOrganizer(controller, "201")
        runUntil { host.hasLandscape() && host.landscape.info.id == alpine }
        // The name comes from the manifest in the collection, filled when the server's landscape
        // was loaded.
        assertEquals("Alpine meadow", LandscapeInfoCollection.get(alpine)!!.manifest.name)
        assertEquals("picture", host.landscape.info.manifest.type)
    }

    /**
     * Opens the organizer from the menu, picks the landscape [label] there and hands its result
     * to the main screen.
     */
    private fun pickInOrganizer(controller: ActivityController<MainActivity>, label: String) {
        tap(openMenu(fragmentOf(controller)!!), "Landscape")
        // The intent the organizer was started with serves both as its own start intent and as the
        // request key for receiveResult below.
        val request = shadowOf(controller.get()).nextStartedActivity
        val organizer = Robolectric.buildActivity(LandscapeOrganizerActivity::class.java, request).setup().get()
        val list = organizer.findViewById<ListView>(R.id.list)
        // The organizer fills its list asynchronously; this polls until an item's trimmed text
        // equals label.
        runUntil { (0 until list.adapter.count).any { list.adapter.getItem(it).toString().trim() == label } }
        // Clicks the first position whose trimmed text equals label.
        shadowOf(list).performItemClick((0 until list.adapter.count).first { list.adapter.getItem(it).toString().trim() == label })
        // A pick finishes the organizer, which is what makes its result available to pass on.
        assertTrue(organizer.isFinishing)
        val result = shadowOf(organizer)
        // Passes the organizer's result code and intent to the main activity as the answer to that
        // request.
        shadowOf(controller.get()).receiveResult(request, result.resultCode, result.resultIntent)
    }

    @Test
    fun debugModeAddsTheTestAndDebugItems() {
        val controller = startMainActivity()
        DebugOptions.isDebugMode = true
        val fragment = fragmentOf(controller)!!
        val titles = itemsOf(openMenu(fragment)).map { it.title }
        // With debug mode on, Test and Debug are the first two items.
        assertEquals(listOf("Test", "Debug"), titles.take(2))

        tap(openMenu(fragment), "Debug")
        assertEquals("yo.host.ui.options.DebugSettingsActivity", shadowOf(controller.get()).nextStartedActivity.component!!.className)
        tap(openMenu(fragment), "Test")
        // The Test item starts no screen, so its run is checked by the log line written under the
        // TestController tag.
        assertTrue(ShadowLog.getLogsForTag("TestController").any { it.msg == "test: finished!" })
    }

    @Test
    fun helpButtonAndProblemItemOpenAbout() {
        val controller = startMainActivity()
        val fragment = fragmentOf(controller)!!
        // The Help button is found by its text anywhere in the window's container.
        findButton(fragment.win.container, "Help")!!.performClick()
        assertEquals(ABOUT, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        tap(openMenu(fragment), "Problem?")
        // Both the Help button and the Problem? item must lead to the same About screen.
        assertEquals(ABOUT, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun settingsAdvertisingResultShowsTheConsentForm() {
        // A free build's start, with its billing, hands the consent controller to the model's ads.
        YoModel.edition = Edition.FREE
        // Host's private billingHelper is replaced by reflection before the activity starts, with
        // an executor that runs each task at once on the calling thread, so billing work finishes
        // inside the start.
        Host::class.java.getDeclaredField("billingHelper").apply { isAccessible = true }
            .set(Host.getInstance(), BillingHelper(Executor { it.run() }))
        val controller = startMainActivity()
        tap(openMenu(fragmentOf(controller)!!), "Settings")
        val request = shadowOf(controller.get()).nextStartedActivity
        val settings = Robolectric.buildActivity(AdvancedActivity::class.java, request).setup().get()
        // The settings screen is the preference fragment placed in android.R.id.content.
        val screen = settings.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        screen.findPreference<Preference>("advertising")!!.performClick()
        // Hands the settings activity's result code, with no data, back to the main activity.
        shadowOf(controller.get()).receiveResult(request, shadowOf(settings).resultCode, null)
        // Exactly one log entry under the GdprController tag counts as the consent form being
        // shown.
        assertEquals(1, ShadowLog.getLogsForTag("GdprController").size)
    }

    @Test
    fun rateItemHidesAfterRatingUntilAWeekHasPassed() {
        val fragment = fragmentOf(startMainActivity())!!
        tap(openMenu(fragment), "Rate YoWindow")
        // Closes the latest popup before the menu is opened again.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.dismiss()
        assertFalse(itemsOf(openMenu(fragment)).any { it.title == "Rate YoWindow" })
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms puts the rate click eight days back, one day past
        // the week after which the item returns.
        GeneralOptions.setRateClickedGmt(TimeUtil.gmtNow() - 8 * 24 * 3600 * 1000L)
        assertTrue(itemsOf(openMenu(fragment)).any { it.title == "Rate YoWindow" })
    }

    @Test
    fun menuStoppedBeforeItsStartRanLeavesNoWeatherListener() {
        val fragment = fragmentOf(startMainActivity())!!
        val menu = OverflowMenuController(fragment)
        // stop follows start at once, before the main looper has run anything start posted.
        menu.start()
        menu.stop()
        // Runs whatever start posted, so a late registration would happen before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // The private weatherListener is read by reflection; it must not be left in the moment
        // model's onChange.
        val listener = OverflowMenuController::class.java.getDeclaredField("weatherListener").apply { isAccessible = true }.get(menu)
        assertFalse(fragment.win.getLocationManager().getMomentModel().onChange.contains(listener as EventListener<Any>))
    }

    @After
    fun restoreEdition() {
        // Puts back each static value a test may change: no rate click, no consent controller,
        // debug off, unlimited edition, then a license update so the manager matches.
        GeneralOptions.setRateClickedGmt(0L)
        YoModel.ad.gdprController = null
        DebugOptions.isDebugMode = false
        YoModel.edition = Edition.UNLIMITED
        YoModel.licenseManager.updateUnlimited()
    }

    /**
     * Taps the window's menu button and answers the list of the menu that opened.
     */
    private fun openMenu(fragment: MainFragment): ListView {
        // Searches the window's view tree for a Button whose text is "Menu".
        val button = findButton(fragment.win.container, "Menu")
        assertNotNull("menu button", button)
        button!!.performClick()
        // The popup shows only after the looper runs the click's posted work.
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        return popup.contentView.findViewById(R.id.overflow_menu_list)
    }

    /**
     * Class name of the About screen, shared by both paths in helpButtonAndProblemItemOpenAbout.
     */
    private val ABOUT = "yo.host.ui.options.AboutActivity"

    private fun itemsOf(list: ListView): List<MenuItem> {
        // Items are read before the popup is dismissed, while the list still has its adapter
        // contents.
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it) as MenuItem }
        // Closes the menu again, as a tap outside it does.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.dismiss()
        return items
    }

    private fun tap(list: ListView, title: String) {
        // first throws NoSuchElementException if no item has that title, which fails the test.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        // getView builds a fresh row view to pass in; performItemClick then calls the list's item
        // click listener with that position and id.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        // Runs the work the click posted, such as starting a screen or closing the popup.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search in child order; returns the first Button whose text equals text, or null
     * when none matches.
     */
    private fun findButton(view: View, text: String): Button? {
        if (view is Button && view.text == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findButton(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }
}
