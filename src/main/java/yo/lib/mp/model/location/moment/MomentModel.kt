package yo.lib.mp.model.location.moment

import time.TimeUtil
import yo.lib.mp.model.weather.MomentWeather
import java.util.TimeZone

/**
 * A moment: a place (latitude and longitude in degrees, east and north positive, and its time
 * zone) and a time; [day] is the place's local day at that time, [astro] the sky then and
 * [weather] the place's weather.
 */
class MomentModel {
    var latitude = 0.0
        private set
    var longitude = 0.0
        private set
    var timeZone: TimeZone? = null
        private set

    /**
     * GMT milliseconds; 0 means now.
     */
    var time = 0L
        private set

    val day = MomentDay()

    @JvmField
    val astro = AstroModel()

    val weather = MomentWeather()

    fun setLocation(latitude: Double, longitude: Double, timeZone: TimeZone) {
        this.latitude = latitude
        this.longitude = longitude
        this.timeZone = timeZone
        updateDay()
    }

    fun setTime(time: Long) {
        this.time = time
        updateDay()
    }

    private fun updateDay() {
        val timeZone = timeZone ?: return
        val moment = if (time == 0L) TimeUtil.now() else time
        day.update(latitude, longitude, timeZone, moment)
        astro.update(moment)
    }
}
