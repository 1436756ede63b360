/*
 * Each test starts the main screen on the town landscape in the free edition and sets the
 * landscape's trial fields, storing them with apply. It then asks the window for guidance with a
 * GuideRequest and answers the dialog that appears. Time passes by moving trialTimestamp back, not
 * by advancing a clock. The second test follows the neutral button into the landscape organizer
 * activity and hands its result back to the main activity with receiveResult.
 */
package j8

import android.content.DialogInterface
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.guide.GuideRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import time.TimeUtil
import yo.activity.MainActivity
import yo.app.R
import yo.host.YoWindowApplication
import yo.host.ui.landscape.LandscapeOrganizerActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The free version on a landscape in trial: the screen offers to try it; once the trial days have
 * passed, the trial dialog, whose "Default landscape" puts the location back on the default one
 * and whose "Select a landscape" shows the landscape picked instead.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class LandscapeTrialGuideTest : GuideTestBase() {
    @Test
    fun tryOfferThenTrialOverGoesBackToDefault() {
        val town = startOnTown()
        val location = win.getLocationManager().getMainLocation()
        // A trial that starts now is still running, so the guide answers with the offer to try the
        // landscape.
        town.trialTimestamp = TimeUtil.now()
        town.trialDaysCounter = 3
        town.apply()

        win.start(GuideRequest(win))
        idle()
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(messageOf(offer).contains("However, you can try it now."))
        offer.dismiss()
        idle()

        // Moving the start four days back puts the trial past its end, so the next request shows
        // the trial-over dialog and sets the counter to 0.
        town.trialTimestamp = TimeUtil.now() - 4 * DAY_MS
        town.apply()
        win.start(GuideRequest(win))
        idle()
        assertEquals(0, town.trialDaysCounter)
        val over = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(over.isShowing)
        // The negative button is the choice that returns to the default landscape, as the two
        // checks of the location below show.
        over.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("com.yowindow.village", location.mainInfo!!.landscape)
        assertEquals("com.yowindow.village", location.resolveLandscapeId())
    }

    @Test
    fun landscapePickedWhenTheTrialIsOverStays() {
        val controller = startMainActivity()
        val town = startOnTown(controller)
        town.trialTimestamp = TimeUtil.now() - 4 * DAY_MS
        town.apply()
        win.start(GuideRequest(win))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The neutral button starts the organizer, and its intent is used to build that activity
        // directly.
        val request = shadowOf(controller.get()).nextStartedActivity
        val organizer = Robolectric.buildActivity(LandscapeOrganizerActivity::class.java, request).setup().get()
        val list = organizer.findViewById<ListView>(R.id.list)
        // Finds the row labelled Station by scanning the adapter, not by a fixed position.
        shadowOf(list).performItemClick((0 until list.adapter.count).first { list.adapter.getItem(it).toString().trim() == "Station" })
        shadowOf(controller.get()).receiveResult(request, shadowOf(organizer).resultCode, shadowOf(organizer).resultIntent)
        idle()
        assertEquals(STATION, win.getLocationManager().getMainLocation().resolveLandscapeId())
    }

    /**
     * The main screen of the free version at home, on the town landscape.
     */
    private fun startOnTown(controller: ActivityController<MainActivity> = startMainActivity()): LandscapeInfo {
        val fragment = fragmentOf(controller)!!
        win = fragment.win
        endTutorial()
        freeEdition()
        fragment.setMainLocation(LocationInfoCollection.get(YoModel.locationManager.resolveHomeId()))
        win.getLocationManager().getMainLocation().mainSelectLandscape(TOWN)
        return checkNotNull(LandscapeInfoCollection[TOWN])
    }

    private fun messageOf(dialog: AlertDialog): String =
        dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private companion object {
        const val TOWN = "com.yowindow.town"
        const val STATION = "com.yowindow.station"
        // Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
        const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
