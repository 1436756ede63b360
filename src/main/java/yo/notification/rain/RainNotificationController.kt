package yo.notification.rain

import core.Log
import host.Host
import java.text.DateFormat
import java.util.Calendar
import time.TimeUtil
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.ForecastWeatherRecord

/**
 * The rain notification for the home: when its weather is checked for rain coming. Checks run
 * in two windows of the day, 7:00 to 10:00 and 14:00 to 17:00, never in the silence time from
 * 22:00 to 7:00, device time. Each check is a WeatherUpdateWorker, then a NotificationWorker
 * (see WeatherUpdateWorker.schedule), and schedules the next one.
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

    /**
     * Hours 7 to 9 cover 7:00 to 9:59, so the window ends at 10:00.
     */
    fun isTimeForFirstCheck(): Boolean = hour() in 7..9

    fun isTimeForSecondCheck(): Boolean = hour() in 14..16

    /**
     * Covers 22:00 to 6:59 across midnight.
     */
    fun isSilenceTime(): Boolean = hour() >= 22 || hour() < 7

    /**
     * Posts a notification when the location's forecast has rain in the coming
     * [RAIN_HORIZON_HOURS] (from the start of this hour), outside the silence time; then schedules
     * the next check.
     */
    fun checkRain() {
        val host = Host.getInstance()
        val location = getLocation()
        val record = WeatherManager.getCache().getRecord(location.weather.forecast.createRequest(), false) as? ForecastWeatherRecord
        val now = TimeUtil.now()
        // Rounds down to a whole hour counted from the epoch, so 10:37 UTC gives 10:00 UTC.
        val hourStart = now - now % HOUR_MS
        // subMap includes its start and excludes its end, and the sorted keys make the first rain
        // the earliest. At 10:37 UTC it spans 10:00 to 22:37 UTC.
        val rainTime = record?.moments?.subMap(hourStart, now + RAIN_HORIZON_HOURS * HOUR_MS)
            ?.entries?.firstOrNull { it.value.precipitation.mode == "rain" }?.key
        Log.i("RainNotificationController", "checkRain: pending=$weatherUpdatePending, rainTime=$rainTime")
        if (rainTime != null && !isSilenceTime()) {
            val resolvedId = host.model.locationManager.resolveId(location.id)
            // An unknown location still notifies, with an empty name.
            val name = LocationInfoCollection.getOrNull(resolvedId)?.name ?: ""
            // Rain earlier in this hour is shown as now rather than as a past time.
            host.notifier.notifyRain(name, DateFormat.getTimeInstance(DateFormat.SHORT).format(maxOf(rainTime, now)))
        }
        // Runs on every path: no record, no rain and silence time all still schedule the next
        // check.
        WeatherUpdateWorker.schedule(host.context, true)
    }

    /**
     * Milliseconds until the next check: none when the device time is in a check window (unless
     * [afterCheck], a check of this window having just run), else until the next window starts.
     */
    fun getDelayToNextCheck(afterCheck: Boolean): Long {
        // After a check the current window is skipped; otherwise a check inside a window would
        // repeat at once.
        if (!afterCheck && (isTimeForFirstCheck() || isTimeForSecondCheck())) return 0
        val now = Calendar.getInstance()
        val next = now.clone() as Calendar
        // Zeroing minutes, seconds and milliseconds makes the next check start exactly on the
        // hour.
        next.set(Calendar.MINUTE, 0)
        next.set(Calendar.SECOND, 0)
        next.set(Calendar.MILLISECOND, 0)
        val hour = now.get(Calendar.HOUR_OF_DAY)
        when {
            // At 5:20 this is 7:00 today, 1 h 40 min away. At 8:30 after a check it is 14:00, 5 h
            // 30 min away.
            hour < 7 -> next.set(Calendar.HOUR_OF_DAY, 7)
            hour < 14 -> next.set(Calendar.HOUR_OF_DAY, 14)
            else -> {
                // Adding a day rolls over month and year ends. At 15:20 the next check is 7:00
                // tomorrow, 15 h 40 min away.
                next.add(Calendar.DAY_OF_MONTH, 1)
                next.set(Calendar.HOUR_OF_DAY, 7)
            }
        }
        return next.timeInMillis - now.timeInMillis
    }

    private fun hour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    private companion object {
        const val HOUR_MS = 60 * 60 * 1000L
        const val RAIN_HORIZON_HOURS = 12
    }
}
