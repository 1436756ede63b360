package providers

import core.Log
import core.MpRunnable
import rs.lib.mp.task.Task
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager

/**
 * The location a screen works on: the one load() took (a weather provider step chooses its
 * providers for it), or the one select() took.
 */
class LocationHolder {
    private var info: LocationInfo? = null

    /**
     * Takes the known location [id], the home when none.
     */
    @JvmOverloads
    fun load(id: String? = null) {
        // A null id means the home. The id passes through resolveId before the lookup, and a
        // location missing from the collection leaves info null.
        info = LocationInfoCollection.getOrNull(YoModel.locationManager.resolveId(id ?: LocationId.HOME))
    }

    /**
     * Null before load() and for a home whose info is unknown.
     */
    fun getInfo(): LocationInfo? = info

    /**
     * Takes the location [id], then runs [callback]: at once for a known location, else once the
     * location server has sent it. A failed download keeps the location held before and skips the
     * callback.
     */
    fun select(id: String, callback: MpRunnable) {
        val known = LocationInfoCollection.getOrNull(id)
        if (known != null) {
            info = known
            callback.run()
            return
        }
        // checkNotNull throws at once for an id that normalizeIdOrNull rejects, before any
        // download starts.
        val task = LocationInfoDownloadTask(ServerLocationInfoRequest(checkNotNull(LocationId.normalizeIdOrNull(id))))
        // On failure the callback is never run, so a caller waiting on it hears nothing.
        task.onFinishCallback = Task.Callback {
            val downloaded = task.info
            if (downloaded == null) {
                Log.warning("LocationHolder.select(), download failed, id=$id, error=${task.error}")
                return@Callback
            }
            info = downloaded
            callback.run()
        }
        task.start()
    }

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
        // With no location held, there is no pending load.
        val info = info ?: return null
        // Rebuilds the request from the location id and [requestId] to look the task up.
        return WeatherManager.getLoadTask(YoModel.locationManager.createWeatherRequest(info.id, requestId))
    }

    /**
     * Cancels that load.
     */
    fun removeTask(requestId: String) {
        // Does nothing when no load runs or no location is held.
        findPendingLoad(requestId)?.cancel()
    }
}
