package providers

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager

/**
 * The location whose weather providers a TV settings step chooses: the home.
 */
class LocationHolder {
    private var info: LocationInfo? = null

    fun load() {
        info = LocationInfoCollection.getOrNull(YoModel.locationManager.resolveHomeId())
    }

    /**
     * Null before load() and for a home whose info is unknown.
     */
    fun getInfo(): LocationInfo? = info

    /**
     * Stores the providers chosen in WeatherManager with the location's state.
     */
    fun save() {
        YoModel.locationManager.repository.write()
    }

    /**
     * The load of the location's weather of kind [requestId] from the chosen provider, while it
     * runs.
     */
    fun findPendingLoad(requestId: String): WeatherLoadTask? {
        val info = info ?: return null
        return WeatherManager.getLoadTask(YoModel.locationManager.createWeatherRequest(info.id, requestId))
    }

    /**
     * Cancels that load.
     */
    fun removeTask(requestId: String) {
        findPendingLoad(requestId)?.cancel()
    }
}
