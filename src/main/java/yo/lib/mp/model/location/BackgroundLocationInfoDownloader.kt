package yo.lib.mp.model.location

import app.location.LocationFix
import core.Log
import yo.host.work.DownloadGeoLocationInfoWorker

/**
 * Resolves the fixes of the geo-location to places in the background, as WorkManager work
 * (DownloadGeoLocationInfoWorker, which then refreshes the home weather): a new fix replaces the
 * pending one. A fix at the place last asked for is skipped unless forced.
 */
class BackgroundLocationInfoDownloader : LocationInfoDownloader() {
    private var pendingLocation: LocationFix? = null
    private var lastLatitude = Double.NaN
    private var lastLongitude = Double.NaN

    override fun download(locationFix: LocationFix, forceUpdate: Boolean) {
        // Exact equality: a fix that moved at all is downloaded again. The first fix always
        // passes, since NaN equals nothing.
        if (!forceUpdate && locationFix.latitude == lastLatitude && locationFix.longitude == lastLongitude) return
        Log.debug("BackgroundLocationInfoDownloader.download(), lat=${locationFix.latitude}, lon=${locationFix.longitude}")
        pendingLocation = locationFix
        // Stored when the work is enqueued and kept by cancel(), so the same fix after a failed or
        // cancelled download is skipped unless forced.
        lastLatitude = locationFix.latitude
        lastLongitude = locationFix.longitude
        DownloadGeoLocationInfoWorker.enqueueDownload(locationFix.latitude, locationFix.longitude, locationFix.altitude, locationFix.accuracy, "geo")
    }

    override fun cancel() {
        pendingLocation = null
        DownloadGeoLocationInfoWorker.cancel()
    }

    /**
     * Asks WorkManager, blocking until it answers.
     */
    override fun isPending(): Boolean = DownloadGeoLocationInfoWorker.isDownloadPending()

    /**
     * Blocks like isPending(). The fix is reported only while WorkManager still holds the work.
     */
    override fun getPendingLocation(): LocationFix? = if (isPending()) pendingLocation else null

    override fun dispose() {
        cancel()
    }
}
