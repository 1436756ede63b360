package yo.lib.mp.model.location.weather

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherRequest

/**
 * A location's weather forecast.
 */
class ForecastWeather(private val location: Location) {
    /**
     * A request for it, from the provider chosen for forecasts.
     */
    fun createRequest(): WeatherRequest = YoModel.locationManager.createWeatherRequest(location.id, "forecast")
}
