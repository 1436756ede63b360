package m6

import astro.DayTimeCalculator
import geo.EarthPosition
import java.util.SimpleTimeZone
import time.TimeUtil

/**
 * When a period of the sky rises and sets on a local [date] (the wall clock read as UTC) at a place
 * [timeZone] hours from GMT. The one type is "civilianTwilight", the civil night: it rises at civil
 * dusk, when the sun goes 6° below the horizon in the evening, and sets at civil dawn that morning.
 * Both hours are 0 where the sun does not pass 6° below the horizon that day.
 */
class RiseSet(position: EarthPosition, date: Long, timeZone: Float, type: String) {
    private val riseHour: Double
    private val setHour: Double

    init {
        val zone = SimpleTimeZone((timeZone * HOUR_MS).toInt(), "GMT")
        val calculator = DayTimeCalculator()
        // date is the wall clock read as UTC; taking off the offset gives the real instant.
        calculator.setTime(date - zone.rawOffset)
        // Any other type throws IllegalArgumentException.
        require(type == CIVILIAN_TWILIGHT) { "Unknown rise/set type: $type" }
        // -6.0 is the sun's altitude in degrees that marks civil twilight.
        val time = calculator.getSunRiseSetTime(position.latitude, position.longitude, zone, -6.0)
        // The night rises at sunset and sets at sunrise, so the two are swapped here.
        riseHour = hourOf(time.sunset)
        setHour = hourOf(time.sunrise)
    }

    fun getRiseHour(): Double = riseHour

    fun getSetHour(): Double = setHour

    private fun hourOf(time: Long): Double = if (time == 0L) 0.0 else TimeUtil.getHour(time).toDouble()

    private companion object {
        const val CIVILIAN_TWILIGHT = "civilianTwilight"
        const val HOUR_MS = 3600000
    }
}
