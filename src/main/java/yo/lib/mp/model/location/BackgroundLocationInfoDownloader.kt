package yo.lib.mp.model.location

import app.location.LocationFix
import core.Log
import rs.lib.mp.task.Task

/**
 * Resolves the fixes of the geo-location to places, one download at a time: a new fix replaces
 * the pending one. A fix at the place already resolved is skipped unless forced.
 */
class BackgroundLocationInfoDownloader(private val monitor: GeoLocationMonitor) : LocationInfoDownloader() {
    private var task: LocationInfoDownloadTask? = null
    private var pendingLocation: LocationFix? = null
    private var lastLatitude = Double.NaN
    private var lastLongitude = Double.NaN

    override fun download(locationFix: LocationFix, forceUpdate: Boolean) {
        if (!forceUpdate && locationFix.latitude == lastLatitude && locationFix.longitude == lastLongitude) return
        Log.debug("BackgroundLocationInfoDownloader.download(), lat=${locationFix.latitude}, lon=${locationFix.longitude}")
        cancel()
        pendingLocation = locationFix
        val request = ServerLocationInfoRequest(locationFix.latitude.toFloat(), locationFix.longitude.toFloat())
        request.isBackground = true
        request.clientItem = "geo"
        val task = LocationInfoDownloadTask(request)
        this.task = task
        task.onFinishCallback = Task.Callback {
            if (this.task !== task) return@Callback
            this.task = null
            pendingLocation = null
            val info = task.info
            if (task.isSuccess && info != null) {
                lastLatitude = locationFix.latitude
                lastLongitude = locationFix.longitude
                monitor.locationInfoKnown(locationFix.latitude, locationFix.longitude, locationFix.altitude, locationFix.accuracy, info)
            } else {
                Log.warning("BackgroundLocationInfoDownloader, download failed, error=${task.error}")
            }
        }
        task.start()
    }

    override fun cancel() {
        val task = task ?: return
        this.task = null
        pendingLocation = null
        task.cancel()
    }

    override fun isPending(): Boolean = task != null

    override fun getPendingLocation(): LocationFix? = pendingLocation

    override fun dispose() {
        cancel()
    }
}
