package widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import core.Log
import host.Host
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.roundToInt
import options.NotificationOptions
import rs.lib.mp.event.Event
import time.TimeUtil
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.CurrentWeatherRecord
import yo.lib.mp.model.weather.cache.ForecastWeatherRecord
import yo.notification.temperatureleap.WeatherUpdateWorker

/**
 * Keeps the app's home-screen widgets up to date where workers do not (see
 * core.BuildInfo.useWorkers): after start(), each weather load asks them to redraw.
 *
 * It also checks the home's temperature for a leap: once a day, in the evening window 18:00 to
 * 22:00 device time, a temperatureleap.WeatherUpdateWorker loads the weather and a
 * temperatureleap.NotificationWorker compares the temperature a day ahead in the forecast with the
 * current one; a difference of [LEAP_THRESHOLD] degrees or more is notified.
 */
class WidgetUpdater(private val context: Context) {
    fun start() {
        WeatherManager.onChange.add { _: Event -> requestUpdate() }
    }

    private fun requestUpdate() {
        // setPackage keeps the broadcast to this app's widgets.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName))
    }

    fun getLocation(): Location = Location(LocationId.HOME)

    /**
     * The temperature notification is on and the device time is in the check window.
     */
    fun isWeatherCheckNeeded(): Boolean = NotificationOptions.temperature.isEnabled() && hour() in 18..21

    fun onWeatherUpdateFailed() {
        Log.warning("WidgetUpdater", "temperature leap: weather update failed or skipped")
    }

    /**
     * Compares the forecast's temperature a day from now with the current one and notifies a
     * leap; then schedules the next day's check.
     */
    fun checkTemperatureLeap() {
        val host = Host.getInstance()
        val location = getLocation()
        val cache = WeatherManager.getCache()
        // A missing record or one of another kind gives null, so the delta becomes NaN and nothing
        // is notified.
        val current = cache.getRecord(location.weather.current.createRequest(), false) as? CurrentWeatherRecord
        val forecast = cache.getRecord(location.weather.forecast.createRequest(), false) as? ForecastWeatherRecord
        val now = TimeUtil.now()
        // floorEntry takes the latest forecast moment at or before a day from now; it counts only
        // when more than half a day ahead. E.g. at 10:00, a moment at 23:00 today qualifies, one
        // at 21:00 does not.
        val tomorrow = forecast?.moments?.floorEntry(now + DAY_MS)?.takeIf { it.key > now + DAY_MS / 2 }?.value
        val temperature = current?.weather?.temperature ?: Float.NaN
        // A NaN on either side makes the delta NaN.
        val delta = (tomorrow?.temperature ?: Float.NaN) - temperature
        Log.i("WidgetUpdater", "checkTemperatureLeap: now=$temperature, delta=$delta")
        // E.g. 12° now and 18° tomorrow give a delta of 6 and the text "12° → 18°"; a drop of 5
        // notifies too.
        if (!delta.isNaN() && abs(delta) >= LEAP_THRESHOLD) {
            val resolvedId = host.model.locationManager.resolveId(location.id)
            val name = LocationInfoCollection.getOrNull(resolvedId)?.name ?: ""
            val text = "${temperature.roundToInt()}° → ${(temperature + delta).roundToInt()}°"
            host.notifier.notifyTemperatureLeap(name, delta, text)
        }
        // The next check is scheduled whether or not a leap was found.
        WeatherUpdateWorker.schedule(host.context, true)
    }

    /**
     * Milliseconds until the next check: none in the check window (unless [afterCheck], today's
     * check having just run), else until the window opens.
     */
    fun getDelayToNextCheck(afterCheck: Boolean): Long {
        // E.g. at 20:30 the delay is 0, or with afterCheck 21.5 hours until 18:00 tomorrow; at
        // 17:00 it is one hour.
        if (!afterCheck && hour() in 18..21) return 0
        val now = Calendar.getInstance()
        val next = now.clone() as Calendar
        next.set(Calendar.HOUR_OF_DAY, 18)
        next.set(Calendar.MINUTE, 0)
        next.set(Calendar.SECOND, 0)
        next.set(Calendar.MILLISECOND, 0)
        // At or past 18:00 today, the window opens next tomorrow.
        if (!next.after(now)) next.add(Calendar.DAY_OF_MONTH, 1)
        return next.timeInMillis - now.timeInMillis
    }

    /**
     * HOUR_OF_DAY runs 0 to 23 in device time, so 18..21 covers 18:00 through 21:59.
     */
    private fun hour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    companion object {
        /**
         * Degrees Celsius.
         */
        const val LEAP_THRESHOLD = 5f

        // 86,400,000; a Long, so now + DAY_MS adds in Long.
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
