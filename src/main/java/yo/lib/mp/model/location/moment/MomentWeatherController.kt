package yo.lib.mp.model.location.moment

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.MomentWeather

/**
 * Where a moment's weather comes from: the debug weather while one is set (YoModel.debugWeather);
 * it also keeps how many forecast days a free user may see.
 */
class MomentWeatherController(private val model: MomentModel) {
    var daysLimit = 0
        private set

    fun getDebugWeather(): MomentWeather? = YoModel.debugWeather

    fun setLimitedDaysCount(count: Int) {
        daysLimit = count
    }

    /**
     * Takes the debug weather into the moment, when one is set, and sends the change.
     */
    fun invalidate() {
        val debug = getDebugWeather() ?: return
        val weather = model.weather
        weather.temperature = debug.temperature
        weather.feelsLike = debug.feelsLike
        weather.dewPoint = debug.dewPoint
        weather.humidity = debug.humidity
        weather.weatherId = debug.weatherId
        weather.precipitation.mode = debug.precipitation.mode
        weather.precipitation.intensity = debug.precipitation.intensity
        weather.precipitation.error = debug.precipitation.error
        model.invalidateWeather()
        model.apply()
    }
}
