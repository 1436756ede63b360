package yo.lib.mp.model.location.weather

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherRequest

/**
 * A location's current weather.
 */
class CurrentWeather(private val location: Location) {
    /**
     * A request for it, from the provider chosen for current weather.
     */
    fun createRequest(): WeatherRequest = YoModel.locationManager.createWeatherRequest(location.id, "current")
}
