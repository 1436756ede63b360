package yo.lib.mp.model.location

import yo.lib.mp.model.location.weather.LocationWeather

/**
 * A location the app follows, by id ("#home" for the home), with its weather.
 */
class Location(val id: String) {
    val weather = LocationWeather(this)
}
