package yo.lib.mp.model.location.weather

import time.TimeUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherRequest

/**
 * A location's current weather.
 */
class CurrentWeather(private val location: Location) {
    /**
     * A request for it, from the provider chosen for current weather.
     */
    fun createRequest(): WeatherRequest = YoModel.locationManager.createWeatherRequest(location.id, "current")

    /**
     * When the current weather was last downloaded, 0 when never.
     */
    val downloadGmt: Long
        get() = WeatherManager.getCache().getRecord(createRequest(), false)?.downloadTime ?: 0L

    /**
     * Downloads the current weather unless it is younger than [maxAgeMs] (or the local cache is ignored).
     */
    fun loadWeather(manual: Boolean, maxAgeMs: Long, ignoreLocalCache: Boolean) {
        if (!ignoreLocalCache && downloadGmt > 0L && TimeUtil.now() - downloadGmt < maxAgeMs) return
        val request = createRequest()
        request.manual = manual
        request.setIgnoreLocalCache(true)
        WeatherLoadTask(request).start()
    }
}
