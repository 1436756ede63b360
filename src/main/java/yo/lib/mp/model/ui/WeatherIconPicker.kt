package yo.lib.mp.model.ui

import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.UserWeatherKt

/**
 * Picks the icon of a weather: 0 clear, 1 clear night, 2 partly cloudy, 3 partly cloudy night,
 * 4 overcast, 5 rain, 6 snow, 7 thunderstorm. An unknown weather gets the overcast icon.
 */
class WeatherIconPicker {
    fun pickForDayTime(weather: MomentWeather, isNight: Boolean): Int = when (weather.weatherId) {
        UserWeatherKt.ID_WEATHER_CLEAR -> if (isNight) 1 else 0
        UserWeatherKt.ID_WEATHER_PARTLY_CLOUDY -> if (isNight) 3 else 2
        UserWeatherKt.ID_WEATHER_RAIN -> 5
        UserWeatherKt.ID_WEATHER_SNOW -> 6
        UserWeatherKt.ID_WEATHER_THUNDERSTORM -> 7
        else -> 4
    }
}
