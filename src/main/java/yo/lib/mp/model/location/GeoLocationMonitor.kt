package yo.lib.mp.model.location

import app.location.LocationFix
import app.location.LocationTracker
import core.Log
import core.ThreadHub

/**
 * Follows the device's position while geo-location is enabled: each fix of the location service
 * goes to the location info downloader, and the place it resolves becomes the geo-location.
 */
class GeoLocationMonitor(private val manager: LocationManager) {
    var downloader: LocationInfoDownloader = BackgroundLocationInfoDownloader()

    /**
     * The platform's location source; replacing it stops the old one.
     */
    var locationService: LocationTracker? = null
        set(value) {
            val old = field
            // Setting the same service again does nothing, so its listener is never added twice.
            if (old === value) return
            if (old != null) {
                // Unhooked first, so late fixes from the old service no longer reach the
                // downloader.
                old.locationEvents.remove(onFix)
                if (old.isMonitoring) old.stopMonitoring()
            }
            field = value
            value?.locationEvents?.add(onFix)
            // A service set after start() starts at once; one set before waits for start().
            if (isStarted) startService()
        }

    private var isStarted = false

    /**
     * Null fixes are ignored. Fixes are never forced, so one at the last asked place is skipped.
     */
    private val onFix: (LocationFix?) -> Unit = { fix ->
        if (fix != null) downloader.download(fix, false)
    }

    fun start() {
        ThreadHub.getMainThread().checkThread()
        isStarted = true
        startService()
    }

    private fun startService() {
        val service = locationService ?: return
        // Nothing starts while geo-location is disabled, and a service already monitoring is not
        // started twice.
        if (!manager.isGeoLocationEnabled || service.isMonitoring) return
        service.start()
        service.startMonitoring()
    }

    /**
     * The server resolved the fix at (latitude, longitude) to [info]: it becomes the
     * geo-location.
     */
    fun locationInfoKnown(latitude: Double, longitude: Double, altitude: Double, accuracy: Float, info: LocationInfo) {
        ThreadHub.getMainThread().checkThread()
        Log.debug("GeoLocationMonitor.locationInfoKnown(), lat=$latitude, lon=$longitude, altitude=$altitude, accuracy=$accuracy, id=${info.id}")
        // The same instance is not put again. Another object with this id replaces the stored one
        // and is written at apply().
        if (LocationInfoCollection.getOrNull(info.id) !== info) LocationInfoCollection.put(info)
        val oldId = manager.geoLocationInfo.locationId
        if (oldId != info.id) {
            if (oldId != null) {
                // The old id moves to the end, newest last, without duplicates. The new id leaves
                // the list because it is now current. Example: [A, B], old C, new A gives [B, C].
                manager.visitedGeoLocations.remove(oldId)
                manager.visitedGeoLocations.add(oldId)
                manager.visitedGeoLocations.remove(info.id)
            }
            manager.geoLocationInfo.locationId = info.id
            manager.requestDelta().lastGeoLocation = true
        }
        // Runs even when the id is unchanged, so the put above is still written.
        manager.apply()
    }
}
