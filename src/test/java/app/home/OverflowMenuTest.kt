package app.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import billing.BillingModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import testing.NoWallpaperManager
import yo.app.R
import yo.host.YoWindowApplication
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel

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
        YoModel.licenseManager.updateUnlimited()
        val fragment = fragmentOf(controller)!!
        val activity = shadowOf(controller.get())

        val titles = itemsOf(openMenu(fragment)).map { it.title }
        for (title in listOf("Locations", "Landscape", "Weather", "Settings", "Share", "Problem?")) {
            assertTrue("$title in $titles", title in titles)
        }
        assertFalse("Test" in titles || "Debug" in titles)
        // A free user is offered the full version once the trial is over.
        val offered = itemsOf(openMenu(fragment)).any { it.kind == 2 && it.iconId == R.drawable.ic_yowindow_circle_icon }
        assertEquals(!YoModel.licenseManager.isTrial(), offered)

        tap(openMenu(fragment), "Weather")
        val weather = activity.nextStartedActivity
        assertEquals("yo.host.ui.options.LocationWeatherSettingsActivity", weather.component!!.className)
        assertEquals(fragment.win.getLocationManager().getMainLocation().mainResolvedId, weather.getStringExtra("locationId"))

        tap(openMenu(fragment), "Landscape")
        assertEquals("yo.host.ui.landscape.LandscapeOrganizerActivity", activity.nextStartedActivity.component!!.className)

        tap(openMenu(fragment), "Settings")
        assertEquals("yo.host.ui.options.AdvancedActivity", activity.nextStartedActivity.component!!.className)

        tap(openMenu(fragment), "Locations")
        assertEquals("yo.host.ui.location.organizer.LocationSearchActivity", activity.nextStartedActivity.component!!.className)
    }

    @After
    fun restoreEdition() {
        YoModel.edition = Edition.UNLIMITED
        YoModel.licenseManager.updateUnlimited()
    }

    /**
     * Taps the window's menu button and answers the list of the menu that opened.
     */
    private fun openMenu(fragment: MainFragment): ListView {
        val button = findButton(fragment.win.container, "Menu")
        assertNotNull("menu button", button)
        button!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        return popup.contentView.findViewById(R.id.overflow_menu_list)
    }

    private fun itemsOf(list: ListView): List<MenuItem> {
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it) as MenuItem }
        // Closes the menu again, as a tap outside it does.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.dismiss()
        return items
    }

    private fun tap(list: ListView, title: String) {
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findButton(view: View, text: String): Button? {
        if (view is Button && view.text == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findButton(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }
}
