package host

import androidx.work.WorkManager
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import yo.host.work.DownloadLocationInfoWorker
import yo.host.work.WeatherDownloadWorker
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManagerDelta
import yo.lib.mp.model.weather.WeatherLoadTask

/**
 * After start(), loads the current weather of each newly selected location, and has its info
 * downloaded in the background (DownloadLocationInfoWorker) when the app has none. It keeps the
 * home's current weather and forecast downloaded in the background (WeatherDownloadWorker, one
 * periodic work each), for the place the home resolves to: when that changes, the works of the
 * place before are cancelled.
 */
class WeatherLoader {
    private var homeId: String? = null

    fun start() {
        YoModel.locationManager.onChange.add { e: Event -> onLocationChange(e) }
        updateHomeWork()
    }

    private fun onLocationChange(e: Event) {
        val delta = (e as? DeltaEvent)?.delta as? LocationManagerDelta ?: return
        // The home's place can change with the last geolocation too, so its works are checked
        // then.
        if (delta.home || delta.lastGeoLocation || delta.all) updateHomeWork()
        // The rest runs only when the selection changed.
        if (!delta.selection && !delta.all) return
        val manager = YoModel.locationManager
        // No selection: nothing is loaded.
        val id = manager.selectedId ?: return
        val resolvedId = manager.resolveId(id)
        // The info is downloaded only for a resolved id with no stored info.
        if (resolvedId != null && LocationInfoCollection.getOrNull(resolvedId) == null) {
            DownloadLocationInfoWorker.enqueueDownload(resolvedId, "select")
        }
        // The weather request gets the id as selected, not the resolved one.
        WeatherLoadTask(manager.createWeatherRequest(id, "current")).start()
    }

    private fun updateHomeWork() {
        val id = YoModel.locationManager.resolveHomeId()
        val oldId = homeId
        // Same place as before: its works are not enqueued again.
        if (id == oldId) return
        homeId = id
        val workManager = WorkManager.getInstance(Host.getInstance().context)
        for (requestId in REQUEST_IDS) {
            // The old place's works are cancelled before the new place's are enqueued; on the
            // first call there are none.
            if (oldId != null) workManager.cancelUniqueWork(WeatherDownloadWorker.uniqueWorkName(oldId, requestId))
            WeatherDownloadWorker.enqueueWeatherWork(id, requestId, "home")
        }
    }

    private companion object {
        val REQUEST_IDS = listOf("current", "forecast")
    }
}
