package j8

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.guide.GuideRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import time.TimeUtil
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The free version on a landscape in trial: the screen offers to try it; once the trial days have
 * passed, the trial dialog, whose "Default landscape" puts the location back on the default one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class LandscapeTrialGuideTest : GuideTestBase() {
    @Test
    fun tryOfferThenTrialOverGoesBackToDefault() {
        val fragment = fragmentOf(startMainActivity())!!
        win = fragment.win
        endTutorial()
        freeEdition()
        val home = LocationInfoCollection.get(YoModel.locationManager.resolveHomeId())
        fragment.setMainLocation(home)
        val location = win.getLocationManager().getMainLocation()
        location.mainSelectLandscape(TOWN)
        val town = checkNotNull(LandscapeInfoCollection[TOWN])
        town.trialTimestamp = TimeUtil.now()
        town.trialDaysCounter = 3
        town.apply()

        win.start(GuideRequest(win))
        idle()
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(messageOf(offer).contains("However, you can try it now."))
        offer.dismiss()
        idle()

        town.trialTimestamp = TimeUtil.now() - 4 * DAY_MS
        town.apply()
        win.start(GuideRequest(win))
        idle()
        assertEquals(0, town.trialDaysCounter)
        val over = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(over.isShowing)
        over.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("com.yowindow.village", location.mainInfo!!.landscape)
        assertEquals("com.yowindow.village", location.resolveLandscapeId())
    }

    private fun messageOf(dialog: AlertDialog): String =
        dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private companion object {
        const val TOWN = "com.yowindow.town"
        const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
