/*
 * Picks the landscape id to show for a location and saves the random-landscape options.
 * findLandscapeIdForLocationId chooses an id from the location's info, the geolocation landscape
 * and wallpaper mode. resolveLandscapeId then turns the abstract "#random" into the random
 * controller's current id. Saving is deferred: invalidate() only sets a flag, and apply() writes
 * the controller's JSON once for each invalidation. The public lookups call ThreadHub checkThread
 * first, so they must run on the thread that check expects.
 */
package yo.lib.mp.model

import g7.AppEnvironment
import core.ThreadHub
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.landscape.LandscapeRepository
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.landscape.RandomLandscapeController
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

class LandscapeManager {
    /**
     * The controller is given this manager when it is built. Its writeJson output is the whole
     * saved options object, and its currentId is what "#random" resolves to.
     */
    val randomController: RandomLandscapeController = RandomLandscapeController(this)
    /**
     * Dirty flag set by invalidate() and cleared by apply(). Any number of invalidations between
     * two applies leads to a single save.
     */
    private var isInvalid = false

    private fun save() {
        val map = HashMap<String, JsonElement>()
        randomController.writeJson(map)
        // The object is built fresh from only what the random controller writes. The string is
        // handed to a write task that is started here rather than written directly.
        val s = JsonUtil.stringify(JsonObject(map))
        LandscapeRepository.WriteOptionsJsonTask(s).start()
    }

    fun apply() {
        if (!this.isInvalid) {
            return
        }
        // Cleared before saving, so a second apply() with no new invalidate() writes nothing.
        this.isInvalid = false
        save()
    }

    /**
     * For "#home" with geolocation enabled the geo landscape may be used instead of the home landscape.
     */
    fun findLandscapeIdForLocationId(locationId: String): String {
        ThreadHub.instance.checkThread()
        val locationManager = YoModel.locationManager
        val info: LocationInfo? = LocationInfoCollection.getOrNull(locationManager.resolveCityIdOrNull(locationId))
        // Fallback used when the location is unknown or no other id can be chosen.
        val toReturnLandscape = NativeLandscapeIds.ID_LANDSCAPE_VILLAGE
        if (info == null) {
            return toReturnLandscape
        }
        val findLandscapeId = info.findLandscapeId()
        val geoLandscapeId = locationManager.geoLocationInfo.landscape
        // The "#home" override applies only while geolocation is enabled. Other location ids keep
        // their own landscape.
        val isRequestedHome = "#home" == locationId && locationManager.isGeoLocationEnabled
        val isRequestedGlobal = "#global" == findLandscapeId
        var locationLandscapeId = findLandscapeId
        if (isRequestedGlobal) {
            // For example, info says "#global" and geolocation is on with a geo landscape: that
            // geo id is used. If geolocation is off or there is no geo landscape, the village
            // fallback is used.
            locationLandscapeId = if (locationManager.isGeoLocationEnabled && geoLandscapeId != null) geoLandscapeId else toReturnLandscape
        }
        var landscapeId = locationLandscapeId
        if (isRequestedHome) {
            val isWallpaperMode = AppEnvironment.environment.isWallpaperMode()
            if (isWallpaperMode) {
                // In wallpaper mode the geo landscape replaces even a location's own landscape.
                landscapeId = geoLandscapeId ?: toReturnLandscape
            } else {
                // Outside wallpaper mode the location's own id wins unless it asked for "#global".
                // A null own id with no geo landscape stays null and is caught by the default
                // below.
                landscapeId = if (landscapeId != null && !isRequestedGlobal || geoLandscapeId == null) {
                    landscapeId
                } else geoLandscapeId
            }
        }
        // Covers a null id coming from the location info, so callers always get a non-null id.
        landscapeId = landscapeId ?: toReturnLandscape
        return landscapeId
    }

    fun invalidate() {
        this.isInvalid = true
    }

    fun resolveLandscapeId(abstractLandscapeId: String): String {
        ThreadHub.instance.checkThread()
        // Only "#random" is treated as abstract here. Any other id, including "#global", is
        // returned unchanged.
        if ("#random" != abstractLandscapeId) {
            return abstractLandscapeId
        }
        return this.randomController.currentId
    }

    fun resolveLandscapeIdForLocationId(locationId: String): String {
        ThreadHub.instance.checkThread()
        return resolveLandscapeId(findLandscapeIdForLocationId(locationId))
    }

    fun resolveLandscapeIdOrNull(landscapeId: String?): String? {
        ThreadHub.instance.checkThread()
        // A null id passes through as null rather than falling back to a default.
        if (landscapeId == null) {
            return null
        }
        return resolveLandscapeId(landscapeId)
    }

    fun start() {
        ThreadHub.instance.checkThread()
        this.randomController.start()
    }
}
