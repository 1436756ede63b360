package yo.lib.mp.model.location.weather

import time.TimeUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.ForecastWeatherRecord
import yo.lib.mp.model.weather.WeatherRequest

/**
 * A location's weather forecast.
 */
class ForecastWeather(private val location: Location) {
    /**
     * A request for it, from the provider chosen for forecasts.
     */
    fun createRequest(): WeatherRequest = YoModel.locationManager.createWeatherRequest(location.id, "forecast")

    /**
     * When the forecast was last downloaded, 0 when never.
     */
    val downloadLongtermGmt: Long
        get() = WeatherManager.getCache().getRecord(createRequest(), false)?.downloadTime ?: 0L

    /**
     * The GMT times from the first to the last moment of the forecast downloaded, null when none is.
     */
    fun getGmtRange(): LongRange? {
        // Also null when the cached record is not a ForecastWeatherRecord. The moments are keyed
        // by GMT time in sorted order, so the first and last keys bound the forecast.
        val moments = (WeatherManager.getCache().getRecord(createRequest(), false) as? ForecastWeatherRecord)?.moments
        if (moments.isNullOrEmpty()) return null
        return moments.firstKey()..moments.lastKey()
    }

    /**
     * Downloads the forecast unless it is younger than [maxAgeMs] (or the local cache is ignored).
     */
    fun loadWeather(manual: Boolean, maxAgeMs: Long, ignoreLocalCache: Boolean) {
        // Only the age decides here. downloadLongtermGmt 0 (never downloaded) always loads.
        if (!ignoreLocalCache && downloadLongtermGmt > 0L && TimeUtil.now() - downloadLongtermGmt < maxAgeMs) return
        val request = createRequest()
        request.manual = manual
        // Set whatever the ignoreLocalCache argument, so once past the age check the load always
        // bypasses the local cache.
        request.setIgnoreLocalCache(true)
        WeatherLoadTask(request).start()
    }
}
