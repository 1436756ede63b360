package yo.notification.rain

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import notification.Notifier
import options.NotificationOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.RsError
import testing.HostWorkTest
import yo.lib.mp.model.weather.WeatherManager

@RunWith(RobolectricTestRunner::class)
class RainNotificationTest : HostWorkTest() {
    /**
     * Rain notification is switched off after each test, because NotificationOptions.rain lives
     * beyond this test.
     */
    @After
    fun turnOff() = setRainNotification(false)

    /**
     * The option is set by reading a JSON object of the form rain.enabled, through the same
     * readJson that loads stored options.
     */
    private fun setRainNotification(enabled: Boolean) =
        NotificationOptions.rain.readJson(JsonObject(mapOf("rain" to JsonObject(mapOf("enabled" to JsonPrimitive(enabled))))))

    /**
     * The next twelve hours, dry but at [rainHour] hours from now.
     */
    private fun forecast(rainHour: Int?): JsonObject {
        // Rounds the current time down to a whole hour; for example, 10:37 becomes 10:00.
        val hourStart = System.currentTimeMillis() / HOUR_MS * HOUR_MS
        // Twelve hourly entries from the hour start, each at 12 degrees, with an expiration age of
        // one hour.
        return JsonObject(mapOf("expirationAgeMs" to JsonPrimitive(HOUR_MS), "forecast" to JsonArray((0 until 12).map {
            val mode = if (it == rainHour) "rain" else "no"
            JsonObject(mapOf("time" to JsonPrimitive(hourStart + it * HOUR_MS), "temperature" to JsonPrimitive(12),
                "precipitation" to JsonObject(mapOf("mode" to JsonPrimitive(mode)))))
        })))
    }

    /**
     * The check as the start schedules it: the weather update, then the rain check; the update
     * has to download the current weather, whose last load failed.
     */
    private fun check(rainHour: Int?) {
        val location = host.rainNotificationController.getLocation()
        cacheWeather(location.weather.forecast.createRequest(), forecast(rainHour))
        // The current-weather record has to exist already, because the result of getRecord with
        // false is unwrapped with !!.
        val current = WeatherManager.getCache().getRecord(location.weather.current.createRequest(), false)!!
        // The failed state makes the update worker download the current weather again, and
        // isUpdated below confirms that it did.
        current.setError(RsError("error", "the last load failed"))
        // Any rain_check work left from an earlier call is cancelled, and the call waits for the
        // cancel to finish before the chain is started again.
        workManager.cancelUniqueWork("rain_check").result.get()
        runChain("rain_check", 2) { WeatherUpdateWorker.schedule(host.context) }
        assertTrue(current.isUpdated)
    }

    @Test
    fun rainComingIsNotifiedAfterTheWeatherUpdate() {
        // The host is started and the local hour is set to 8 before the option is enabled and the
        // check runs.
        startHost()
        setLocalHour(8)
        setRainNotification(true)
        check(rainHour = 3)
        assertEquals(1, notifications(Notifier.RAIN_CHANNEL_ID).size)

        // Clearing shown notifications lets the next count start from zero, so a dry forecast must
        // post none.
        host.context.getSystemService(android.app.NotificationManager::class.java).cancelAll()
        check(rainHour = null)
        assertEquals(0, notifications(Notifier.RAIN_CHANNEL_ID).size)
    }
}
