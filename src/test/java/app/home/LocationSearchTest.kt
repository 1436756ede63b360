/*
 * Checks that Search starts the activity's search with the searchable config from its manifest.
 * Picks two places by delivering suggestion intents to the running activity. Sends an error row
 * and an unknown place. Walks Back through the places to the home and out of the activity. The
 * second test launches with a malformed location id.
 */
package app.home

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import suggestion.SuggestionData
import testing.NoWallpaperManager
import testing.TestSystem.runUntil
import yo.app.R
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * The location search from the main screen: the Search button opens the system search, a picked
 * place comes back as a new intent and shows, Back goes to the place before.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, shadows = [NoWallpaperManager::class])
class LocationSearchTest : HomeStart() {
    @Test
    fun pickedPlacesShowAndBackReturns() {
        val controller = startMainActivity()
        val activity = controller.get()
        val win = fragmentOf(controller)!!.win
        button(win.container, "Search")!!.performClick()
        // The activity's own search manager exists once it started a search.
        assertNotNull(Activity::class.java.getDeclaredField("mSearchManager").apply { isAccessible = true }.get(activity))
        val meta = activity.packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA).metaData
        assertEquals(R.xml.searchable, meta.getInt("android.app.searchable"))

        val location = win.getLocationManager().getMainLocation()
        val host = win.getWindowScreen().getLandscapePanel().landscapeHost
        val home = location.mainResolvedId
        // The home shows the town, a place the app did not hold the default landscape.
        val shows = { id: String -> host.landscape.info.id == id && win.getLandscapeSelector().getPendingRequest() == null }
        win.selectLandscape(NativeLandscapeIds.ID_LANDSCAPE_TOWN, false)
        runUntil { shows(NativeLandscapeIds.ID_LANDSCAPE_TOWN) }
        // Each pick is a VIEW intent whose data SuggestionData builds from a JSON row holding only
        // geoname_id.
        val pick = { id: String -> controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(SuggestionData.toIntentData(JSONObject().put("geoname_id", id))))) }
        for ((id, name) in listOf("2643744" to "City of London", "524901" to "Moscow")) {
            pick(id)
            // Waits for both the name and the place's resolved landscape, then checks that the
            // moment model follows.
            runUntil { location.mainInfo?.name == name && shows(location.resolveLandscapeId()) }
            assertEquals(name, win.getLocationManager().getMomentModel().locationInfo!!.name)
        }
        // An error row changes nothing.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("error")))
        // The location stays on the last pick, whose id now carries the "gn:" prefix.
        assertEquals("gn:524901", location.mainResolvedId)
        // A place the server does not know: the window shows the error.
        pick("1")
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        // The failed pick only shows its error dialog; Back still finds Moscow as the place
        // before.
        activity.onBackPressed()
        assertEquals("Moscow", location.mainInfo!!.name)
        activity.onBackPressed()
        assertEquals("City of London", location.mainInfo!!.name)
        activity.onBackPressed()
        // Third Back reaches the home, still showing the town chosen at the start; the fourth
        // finishes the activity.
        assertEquals(home, location.mainResolvedId)
        runUntil { shows(NativeLandscapeIds.ID_LANDSCAPE_TOWN) }
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun corruptLaunchIdStartsAtHome() {
        // The id lacks the "gn:" prefix that IntentLocationParser demands in
        // LandscapeFileIntentTest, yet the launch completes at the home.
        val controller = startMainActivity(Intent(Intent.ACTION_MAIN).putExtra("locationId", "2643743"))
        val location = fragmentOf(controller)!!.win.getLocationManager().getMainLocation()
        assertEquals(YoModel.locationManager.resolveHomeId(), location.mainResolvedId)
    }

    private fun button(view: View, text: String): Button? {
        if (view is Button && view.text == text) return view
        if (view !is ViewGroup) return null
        // Depth-first, so an earlier child's match wins; anything else gives null.
        return (0 until view.childCount).firstNotNullOfOrNull { button(view.getChildAt(it), text) }
    }
}
