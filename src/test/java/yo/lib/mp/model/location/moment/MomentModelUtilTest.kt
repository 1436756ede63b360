package yo.lib.mp.model.location.moment

import testing.TestSystem
import android.provider.Settings
import app.system.RsSystemContext
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MomentModelUtilTest {
    @Before
    fun setUp() {
        TestSystem.start()
        // This forces a 24-hour clock, so times print as "21:21" rather than in 12-hour form.
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, "24")
    }

    @Test
    fun londonSummerSolsticeAndPolarDayInTromso() {
        // 2024-06-21 12:00 UTC; published times for London are 04:43 and 21:21 (16 h 38 min)
        val time = 1718971200000L
        val london = MomentModel()
        london.setLocation(51.5074, -0.1278, TimeZone.getTimeZone("Europe/London"))
        london.setTime(time)
        // Hours are printed without a leading zero.
        assertEquals("Sunrise 4:43", MomentModelUtil.formatSunrise(london))
        assertEquals("Sunset 21:21", MomentModelUtil.formatSunset(london))
        assertEquals("Day Length 16:38", MomentModelUtil.formatDayLength(london))

        // Tromso is above the Arctic Circle: the sun does not set at midsummer.
        val tromso = MomentModel()
        tromso.setLocation(69.6492, 18.9553, TimeZone.getTimeZone("Europe/Oslo"))
        tromso.setTime(time)
        // When the sun neither rises nor sets that day, all three formatters print "absent".
        assertEquals("Sunrise absent", MomentModelUtil.formatSunrise(tromso))
        assertEquals("Sunset absent", MomentModelUtil.formatSunset(tromso))
        assertEquals("Day Length absent", MomentModelUtil.formatDayLength(tromso))

        // Sydney's winter: a short day, in a time zone east of Greenwich.
        val sydney = MomentModel()
        sydney.setLocation(-33.8688, 151.2093, TimeZone.getTimeZone("Australia/Sydney"))
        sydney.setTime(time)
        // published 07:00 and 16:54; the algorithm is good to about a minute
        val riseSet = sydney.day.sunRiseSetTime!!
        // The remainder of a day, divided by 60000, gives minutes after midnight: 07:00 is 420 and
        // 16:54 is 1014, with a tolerance of 1 minute. The expected values are Sydney's own clock
        // times, so the stored times already include the zone offset.
        assertEquals(7 * 60.0, (riseSet.sunrise % DAY_MS) / 60000.0, 1.0)
        assertEquals(16 * 60 + 54.0, (riseSet.sunset % DAY_MS) / 60000.0, 1.0)
    }

    private companion object {
        /**
         * 24 × 3600 × 1000 milliseconds.
         */
        const val DAY_MS = 86400000L
    }
}
