package yo.lib.mp.model.location.weather

import time.TimeUtil
import core.ThreadHub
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
     * A load waits this long (ms) before it starts; 0 for no wait.
     */
    var downloadDelay = 0L

    /**
     * Keeps the weather up to date while on (see [setAutoUpdate]).
     */
    val autoUpdater = WeatherAutoUpdater(this)

    /**
     * The provider of the weather loaded: that of its request, null when the server chose one or
     * nothing is loaded yet.
     */
    val lastResponseProviderId: String?
        get() {
            // Also null when the cached record holds no loaded weather.
            val record = WeatherManager.getCache().getRecord(createRequest(), false) ?: return null
            return if (record.isWeatherLoaded) record.request.providerId else null
        }

    /**
     * A request for it, from the provider chosen for current weather.
     */
    fun createRequest(): WeatherRequest = YoModel.locationManager.createWeatherRequest(location.id, "current")

    /**
     * When the current weather was last downloaded, 0 when never.
     */
    val downloadGmt: Long
        get() = WeatherManager.getCache().getRecord(createRequest(), false)?.downloadTime ?: 0L

    fun setAutoUpdate(value: Boolean) {
        autoUpdater.setEnabled(value)
    }

    /**
     * Loads the weather, unless a load is under way or the weather was downloaded less than
     * [maxAgeMs] ago. [isForced] asks the server even while the cached weather is up to date;
     * [isBackground] tells it that nobody is looking. The load waits [downloadDelay] first.
     */
    fun loadWeather(isForced: Boolean, maxAgeMs: Long, isBackground: Boolean) {
        val request = createRequest()
        // Only one load runs per request, so a call made while a load is under way does nothing.
        if (WeatherManager.getLoadTask(request) != null) return
        val record = WeatherManager.getCache().getRecord(request, false)
        val downloadTime = record?.downloadTime
        // A record with an error or no download time is always reloaded. With maxAgeMs 0 the age
        // never stops a load, unless downloadTime is ahead of the clock.
        if (record?.error == null && downloadTime != null && ThreadHub.currentTimeMs() - downloadTime < maxAgeMs) return
        // isForced sets whether the local cache is ignored.
        request.setIgnoreLocalCache(isForced)
        request.background = isBackground
        val task = WeatherLoadTask(request)
        val delay = downloadDelay
        if (delay > 0) {
            // The task and its request are made now, so they use the provider that is chosen at
            // the time of this call.
            ThreadHub.getMainThread().postDelayed({ task.start() }, delay)
        } else {
            task.start()
        }
    }
}
