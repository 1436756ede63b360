package model

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager

/**
 * The app model as the host uses it, once loaded.
 */
class Model {
    val locationManager: LocationManager
        get() = YoModel.locationManager

    /**
     * Starts loading the landscape showcase, which the landscape screens show.
     */
    fun start() {
        YoModel.showcaseRepo.requestLoadShowcaseTask()
    }
}
