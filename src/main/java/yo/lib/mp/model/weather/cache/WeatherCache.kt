package yo.lib.mp.model.weather.cache

import rs.lib.mp.event.EventStream
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.weather.WeatherRequest

/**
 * The weather records of this process, one per location, request kind and provider.
 */
class WeatherCache {
    /**
     * One record per WeatherRequest.key. Nothing here removes a record, so records last as long as
     * the cache.
     */
    private val records = HashMap<String, WeatherCacheRecord>()

    /**
     * Would carry each save of the cache to the database as it starts; the cache lives in memory
     * only, so none is dispatched.
     */
    @JvmField
    val onSaveTaskLaunch = EventStream<TaskEvent>()

    /**
     * The record for [request]; a missing one is made (current weather gets a
     * CurrentWeatherRecord, a forecast a ForecastWeatherRecord) if [create], else null.
     */
    fun getRecord(request: WeatherRequest, create: Boolean): WeatherCacheRecord? {
        val record = records[request.key]
        // An existing record is returned whatever the value of create.
        if (record != null || !create) return record
        // The record type is fixed by the requestId of the first request for this key; any other
        // kind gets the plain base record.
        val newRecord = when (request.requestId) {
            "current" -> CurrentWeatherRecord(request)
            "forecast" -> ForecastWeatherRecord(request)
            else -> WeatherCacheRecord(request)
        }
        // Stored under the key, so every later request with the same key gets this same record.
        records[request.key] = newRecord
        return newRecord
    }
}
