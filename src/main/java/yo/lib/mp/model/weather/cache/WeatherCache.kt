package yo.lib.mp.model.weather.cache

import yo.lib.mp.model.weather.WeatherRequest

/**
 * The weather records of this process, one per location, request kind and provider.
 */
class WeatherCache {
    private val records = HashMap<String, WeatherCacheRecord>()

    /**
     * The record for [request]; a missing one is made (current weather gets a
     * CurrentWeatherRecord) if [create], else null.
     */
    fun getRecord(request: WeatherRequest, create: Boolean): WeatherCacheRecord? {
        val record = records[request.key]
        if (record != null || !create) return record
        val newRecord = if (request.requestId == "current") CurrentWeatherRecord(request) else WeatherCacheRecord(request)
        records[request.key] = newRecord
        return newRecord
    }
}
