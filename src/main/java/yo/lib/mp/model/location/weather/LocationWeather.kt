package yo.lib.mp.model.location.weather

import yo.lib.mp.model.location.Location

/**
 * A location's current weather and forecast.
 */
class LocationWeather(location: Location) {
    /**
     * Each part builds its requests from the location's id.
     */
    val current = CurrentWeather(location)
    val forecast = ForecastWeather(location)
}
