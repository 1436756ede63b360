/*
 * Passes the resolved record, which may be null, unchanged to the wrapped callback, logging it
 * first when recent-weather tracing is on.
 */
package yo.lib.mp.model.location

import core.Log
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

internal class LocationManagerFindBestTransientWeatherRecordClosure(private val myCallback: WeatherCacheRecord.Callback) : WeatherCacheRecord.Callback {
    override fun run(record: WeatherCacheRecord?) {
        if (LocationManager.TRACE_RECENT_WEATHER_SEARCH) {
            Log.debug("""resolved home, record...
$record""")
        }
        myCallback.run(record)
    }
}
