package yo.lib.mp.model.location.moment

import yo.lib.mp.model.weather.MomentWeather

/**
 * Puts a place's weather into its moment: the weather given by [setWeather], or the debug weather
 * while one is set. Each change is sent with the moment's next apply(), which this calls. It also
 * keeps how many forecast days a free user may see.
 */
class MomentWeatherController(private val moment: MomentModel) {
    private var weather: MomentWeather? = null

    var daysLimit = 0
        private set

    var debugWeather: MomentWeather? = null
        private set

    fun setWeather(weather: MomentWeather) {
        this.weather = weather
        // While a debug weather is shown, the place's weather is only stored.
        // setDebugWeather(null) shows it later.
        if (debugWeather == null) show(weather)
    }

    /**
     * A weather shown instead of the place's; null gives the place's back.
     */
    fun setDebugWeather(weather: MomentWeather?) {
        debugWeather = weather
        (weather ?: this.weather)?.let { show(it) }
    }

    /**
     * Copies the fields into the moment's own weather object instead of replacing it, so code
     * holding moment.weather sees the change. The apply() also sends any other changes still
     * pending in the moment.
     */
    private fun show(source: MomentWeather) {
        val target = moment.weather
        target.temperature = source.temperature
        target.feelsLike = source.feelsLike
        target.dewPoint = source.dewPoint
        target.humidity = source.humidity
        target.weatherId = source.weatherId
        target.precipitation.mode = source.precipitation.mode
        target.precipitation.intensity = source.precipitation.intensity
        target.sky.clouds.value = source.sky.clouds.getValue()
        moment.onWeatherChange()
        moment.apply()
    }

    fun setLimitedDaysCount(count: Int) {
        daysLimit = count
    }

    /**
     * Puts the weather shown into the moment again, after it was changed in place.
     */
    fun invalidate() {
        (debugWeather ?: weather)?.let { show(it) }
    }
}
