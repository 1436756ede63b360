package yo.notification.rain

import core.Log
import java.util.Calendar
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationId

/**
 * The rain notification for the home: when its weather is checked for rain coming. Checks run
 * in two windows of the day, 7:00 to 10:00 and 14:00 to 17:00, never in the silence time from
 * 22:00 to 7:00, device time.
 */
class RainNotificationController {
    private var weatherUpdatePending = false

    /**
     * Raised while the weather for the check is being loaded.
     */
    fun setWeatherUpdatePending(value: Boolean) {
        weatherUpdatePending = value
    }

    fun getLocation(): Location = Location(LocationId.HOME)

    fun onWeatherUpdateFailed() {
        Log.warning("RainNotificationController", "weather update failed")
    }

    fun isTimeForFirstCheck(): Boolean = hour() in 7..9

    fun isTimeForSecondCheck(): Boolean = hour() in 14..16

    fun isSilenceTime(): Boolean = hour() >= 22 || hour() < 7

    private fun hour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
}
