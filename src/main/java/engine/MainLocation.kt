package engine

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.location.weather.LocationWeather

/**
 * The location a window shows: its resolved id, what is known of it, its weather and the landscape
 * chosen for it. Selecting a location moves the moment there.
 */
class MainLocation(private val momentModel: MomentModel) {
    var mainResolvedId: String? = null
        private set
    var mainInfo: LocationInfo? = null
        private set
    private var location = Location(YoModel.locationManager.resolveHomeId())

    val weather: LocationWeather
        get() = location.weather

    fun select(id: String) {
        val resolvedId = YoModel.locationManager.resolveId(id) ?: id
        mainResolvedId = resolvedId
        location = Location(resolvedId)
        val info = LocationInfoCollection.getOrNull(resolvedId)
        mainInfo = info
        if (info != null) {
            momentModel.setLocationInfo(info)
            momentModel.apply()
        }
    }

    /**
     * The landscape to show here: the one chosen for the location, else the default.
     */
    fun resolveLandscapeId(): String =
        YoModel.landscapeManager.resolveLandscapeIdForLocationId(mainResolvedId ?: YoModel.locationManager.resolveHomeId())

    /**
     * Chooses the landscape for the location and stores the choice.
     */
    fun mainSelectLandscape(landscapeId: String) {
        val info = mainInfo ?: return
        info.landscape = landscapeId
        LocationInfoCollection.apply()
    }
}
