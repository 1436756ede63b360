package engine

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.moment.MomentModel

/**
 * A window's location: the main location it shows (the selected one, else home) and the moment
 * there, which the window's landscape follows.
 */
class WindowLocationManager {
    private val momentModel = MomentModel()
    private val mainLocation = MainLocation(momentModel)

    init {
        // Selected at construction: the selected location, else home.
        mainLocation.select(YoModel.locationManager.selectedId ?: LocationId.HOME)
    }

    fun getMomentModel(): MomentModel = momentModel

    fun getMainLocation(): MainLocation = mainLocation

    fun dispose() {
        // Removes every listener of the moment's changes, including those others added.
        momentModel.onChange.removeAll()
    }
}
