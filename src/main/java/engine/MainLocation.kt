package engine

import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import time.TimeUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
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
    /**
     * Home until select() runs.
     */
    private var location = Location(YoModel.locationManager.resolveHomeId())

    val weather: LocationWeather
        get() = location.weather

    /**
     * Told of a failed download of the selected location's info.
     */
    var onError: ((RsError) -> Unit)? = null

    /**
     * Selects the location [id]; [callback] runs once its info is set: at once for a stored
     * location, else when the location server has sent it (not when another one was selected
     * meanwhile, nor when the download failed).
     */
    fun select(id: String, callback: (() -> Unit)? = null) {
        // An id the manager cannot resolve is used as given.
        val resolvedId = YoModel.locationManager.resolveId(id) ?: id
        // Set before any download, so a later select() makes this one's result stale.
        mainResolvedId = resolvedId
        location = Location(resolvedId)
        val info = LocationInfoCollection.getOrNull(resolvedId)
        // Null while the info downloads; mainSelectLandscape() does nothing then.
        mainInfo = info
        if (info != null) {
            momentModel.setLocationInfo(info)
            momentModel.apply()
            callback?.invoke()
            return
        }
        // Throws IllegalStateException when the resolved id cannot be normalized.
        val task = LocationInfoDownloadTask(ServerLocationInfoRequest(checkNotNull(LocationId.normalizeIdOrNull(resolvedId))))
        task.onFinishCallback = Task.Callback {
            // A stale result sets nothing and reports nothing, and its callback never runs.
            if (mainResolvedId != resolvedId) return@Callback
            val downloaded = task.info
            if (downloaded == null) {
                // A failed download leaves mainInfo null and skips the callback.
                task.error?.let { onError?.invoke(it) }
                return@Callback
            }
            mainInfo = downloaded
            // A moment fixed meanwhile (a launch's date and time) was set in the time zone held
            // before: it keeps its local time in the place's own.
            val localTime = momentModel.localTime
            momentModel.setLocationInfo(downloaded)
            // A zero time is left alone; only a nonzero one is set again in the new zone.
            if (momentModel.time != 0L) {
                momentModel.moment.setLocalDay(TimeUtil.getDayStart(localTime))
                momentModel.moment.setLocalTime(localTime)
                momentModel.moment.commit()
            }
            momentModel.apply()
            callback?.invoke()
        }
        task.start()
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
        // The choice is stored with the collection, not only in this info.
        LocationInfoCollection.apply()
    }
}
