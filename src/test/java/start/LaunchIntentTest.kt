/*
 * Starts the main activity through AppStart with an intent that carries a location id, a date and
 * a time, then reads the window's location manager to check that both arrived. The moment is
 * expected on the date extra at the time of day from the time extra, whose own date differs.
 */
package start

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import time.TimeUtil
import yo.host.YoWindowApplication

/**
 * The main screen opened by an intent naming a location and a moment shows them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class LaunchIntentTest : AppStart() {
    @Test
    fun intentSelectsLocationAndMoment() {
        val intent = Intent(Intent.ACTION_MAIN)
            .putExtra("locationId", "gn:524901")
            .putExtra("date", "2026-06-21")
            .putExtra("time", "2026-01-01T09:30:00.000Z")
        val win = fragmentOf(startMainActivity(intent))!!.win
        // A moment taken from the intent means this is not treated as the initial launch.
        assertFalse(win.momentOverride.isInitialLaunch)
        val location = win.getLocationManager().getMainLocation()
        assertEquals("gn:524901", location.mainResolvedId)
        // 9:30 is (9 * 60 + 30) * 60000 = 34,200,000 ms after the start of the day that TimeUtil
        // parses from the date extra. The date in the time extra plays no part in the expected
        // value.
        val expected = TimeUtil.parseDate("2026-06-21") + (9 * 60 + 30) * 60_000L
        assertEquals(expected, win.getLocationManager().getMomentModel().localTime)
    }
}
