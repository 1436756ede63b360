package model

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.weather.WeatherManager

/**
 * The app model as the host uses it, once loaded.
 */
class Model {
    /**
     * Read from YoModel at each access, not held here.
     */
    val locationManager: LocationManager
        get() = YoModel.locationManager

    /**
     * The weather of the app's locations.
     */
    fun weatherService(): WeatherManager = WeatherManager

    /**
     * Starts loading the landscape showcase, which the landscape screens show.
     */
    fun start() {
        // The landscape screens show the showcase that this load brings.
        YoModel.showcaseRepo.requestLoadShowcaseTask()
    }
}
