package yo.lib.mp.model.location

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.weather.LocationWeather

/**
 * A location the app follows, by id ("#home" for the home), with its weather.
 */
class Location(val id: String) {
    /**
     * Made once for this Location and bound to it, so "#home" weather follows whatever the home
     * resolves to.
     */
    val weather = LocationWeather(this)

    /**
     * The id of the place itself, "#home" resolved; null for an unknown one.
     */
    val mainId: String?
        get() = YoModel.locationManager.resolveId(id)

    /**
     * What is known of the place; it must be known.
     */
    fun requireInfo(): LocationInfo = LocationInfoCollection.get(mainId ?: id)

    /**
     * The home, while it follows the device's position.
     */
    val isGeoLocation: Boolean
        get() = id == LocationId.HOME && YoModel.locationManager.isGeoLocationEnabled
}
