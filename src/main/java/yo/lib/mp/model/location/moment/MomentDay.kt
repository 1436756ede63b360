package yo.lib.mp.model.location.moment

import astro.DayTimeCalculator
import astro.SunRiseSetTime
import java.util.TimeZone

/**
 * The local day of a [MomentModel]: its sunrise and sunset, null until the moment has a place.
 */
class MomentDay {
    private val calculator = DayTimeCalculator()

    var sunRiseSetTime: SunRiseSetTime? = null
        private set

    internal fun update(latitude: Double, longitude: Double, timeZone: TimeZone, time: Long) {
        calculator.setTime(time)
        sunRiseSetTime = calculator.getSunRiseSetTime(latitude, longitude, timeZone)
    }
}
