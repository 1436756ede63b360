package yo.lib.mp.model.ui

import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.UserWeatherKt

/**
 * Picks the icon of a moment's weather: an index into the app's weather icons, which come in this
 * order: clear by day, clear by night, partly cloudy by day, partly cloudy by night, overcast,
 * rain, snow, thunderstorm. Weather of an unknown kind shows as overcast.
 */
class WeatherIconPicker {
    /**
     * A null or unknown weatherId gives OVERCAST. isNight matters only for clear and partly cloudy
     * weather.
     */
    fun pickForDayTime(weather: MomentWeather, isNight: Boolean): Int = when (weather.weatherId) {
        UserWeatherKt.ID_WEATHER_CLEAR -> if (isNight) CLEAR_NIGHT else CLEAR_DAY
        UserWeatherKt.ID_WEATHER_PARTLY_CLOUDY -> if (isNight) PARTLY_CLOUDY_NIGHT else PARTLY_CLOUDY_DAY
        UserWeatherKt.ID_WEATHER_RAIN -> RAIN
        UserWeatherKt.ID_WEATHER_SNOW -> SNOW
        UserWeatherKt.ID_WEATHER_THUNDERSTORM -> THUNDERSTORM
        else -> OVERCAST
    }

    /**
     * Each value is a position in the icon list, so it must keep the order given in the class
     * comment.
     */
    private companion object {
        const val CLEAR_DAY = 0
        const val CLEAR_NIGHT = 1
        const val PARTLY_CLOUDY_DAY = 2
        const val PARTLY_CLOUDY_NIGHT = 3
        const val OVERCAST = 4
        const val RAIN = 5
        const val SNOW = 6
        const val THUNDERSTORM = 7
    }
}
