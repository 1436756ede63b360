package yo.lib.mp.model.location.moment

import astro.DayTimeCalculator
import astro.MoonPhaseCalculator
import astro.SunRiseSetTime
import java.util.TimeZone

/**
 * The local day of a [MomentModel]: its sunrise and sunset, null until the moment has a place, and
 * whether the moon is waxing.
 */
class MomentDay {
    private val calculator = DayTimeCalculator()

    var sunRiseSetTime: SunRiseSetTime? = null
        private set

    var isMoonGrowing = false
        private set

    /**
     * The season ("winter", "spring", "summer", "autumn") shown instead of the date's, for
     * debugging; null for none.
     */
    var debugSeasonId: String? = null
        private set

    fun setDebugSeasonId(id: String?) {
        debugSeasonId = id
    }

    /**
     * time is in GMT milliseconds and timeZone is the place's zone. MomentModel calls this each
     * time the place or the time is set.
     */
    internal fun update(latitude: Double, longitude: Double, timeZone: TimeZone, time: Long) {
        calculator.setTime(time)
        sunRiseSetTime = calculator.getSunRiseSetTime(latitude, longitude, timeZone)
        // A moon age below 0.5 counts as waxing.
        isMoonGrowing = MoonPhaseCalculator.getAge(time) < 0.5
    }
}
