/*
 * Checks the temperature-leap notification end to end. With the option on and the local hour at
 * 19, cached weather of 10 degrees now and 20 degrees 23 hours ahead makes the check post one
 * notification on the leap channel. Once both cached records are marked as failed loads, a second
 * check posts none. Each check cancels the unique work before running the chain again, and @After
 * turns the option off.
 */
package yo.notification.temperatureleap

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import notification.Notifier
import options.NotificationOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.RsError
import testing.HostWorkTest
import yo.lib.mp.model.weather.WeatherManager

@RunWith(RobolectricTestRunner::class)
class TemperatureLeapNotificationTest : HostWorkTest() {
    @After
    fun turnOff() = setTemperatureNotification(false)

    private fun setTemperatureNotification(enabled: Boolean) =
        NotificationOptions.temperature.readJson(JsonObject(mapOf("temperature" to JsonObject(mapOf("enabled" to JsonPrimitive(enabled))))))

    private fun check() {
        // get() blocks until the cancel is done, so nothing queued under the same unique name is
        // left when the chain starts.
        workManager.cancelUniqueWork("temperature_leap_check").result.get()
        runChain("temperature_leap_check", 2) { WeatherUpdateWorker.schedule(host.context) }
    }

    @Test
    fun leapOfTomorrowsTemperatureIsNotified() {
        startHost()
        setLocalHour(19)
        setTemperatureNotification(true)
        val location = host.widgetUpdater.getLocation()
        // 10 degrees now, 20 at this time tomorrow.
        val now = System.currentTimeMillis()
        cacheWeather(location.weather.current.createRequest(), JsonObject(mapOf("current" to JsonObject(mapOf("temperature" to JsonPrimitive(10))))))
        // There is only one forecast point, 23 hours ahead: 20 degrees against the current 10, a
        // leap of 10 degrees.
        cacheWeather(location.weather.forecast.createRequest(), JsonObject(mapOf("forecast" to JsonArray(listOf(
            JsonObject(mapOf("time" to JsonPrimitive(now + 23 * HOUR_MS), "temperature" to JsonPrimitive(20))))))))
        check()
        assertEquals(1, notifications(Notifier.TEMPERATURE_LEAP_CHANNEL_ID).size)

        // The server's weather: tomorrow as today.
        host.context.getSystemService(android.app.NotificationManager::class.java).cancelAll()
        for (request in listOf(location.weather.current.createRequest(), location.weather.forecast.createRequest())) {
            // The !! holds because both requests were cached above; setError marks each record's
            // last load as failed.
            WeatherManager.getCache().getRecord(request, false)!!.setError(RsError("error", "the last load failed"))
        }
        check()
        assertEquals(0, notifications(Notifier.TEMPERATURE_LEAP_CHANNEL_ID).size)
    }
}
