package ch

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import se.LaunchRequest
import wallpaper.WeatherSettings
import x6.Translator
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.weather.WeatherManager

/**
 * The weather settings of the location [EXTRA_LOCATION_ID] of the screen's intent (the home when
 * none): the location's name as [title] and its [stations], the rows of the weather it gets,
 * current weather first. The location's info is downloaded when the app does not hold it yet.
 * Selecting a row asks through [onResult] for the settings of that weather's provider (request
 * code 1 for current weather, 2 for the forecast), with the location's weather request.
 */
class WeatherSettingsViewModel(handle: SavedStateHandle) : ViewModel() {
    /**
     * Without an intent id the home is used; checkNotNull throws when the id cannot be resolved.
     */
    private val locationId = checkNotNull(YoModel.locationManager.resolveId(handle.get<String>(EXTRA_LOCATION_ID) ?: LocationId.HOME))

    val title = ObservableValue("")

    /**
     * Null until the location's info is shown; selectStation needs it set.
     */
    val stations = ObservableValue<List<StationItem>?>(null)

    private var info: LocationInfo? = null
    private var downloadTask: LocationInfoDownloadTask? = null
    private var resultCallback: ((LaunchRequest) -> Unit)? = null

    fun onResult(callback: (LaunchRequest) -> Unit) {
        resultCallback = callback
    }

    fun load() {
        // Info the app already holds is shown at once, with no download.
        val info = LocationInfoCollection.getOrNull(locationId)
        if (info != null) {
            show(info)
            return
        }
        val task = LocationInfoDownloadTask(ServerLocationInfoRequest(locationId))
        task.onFinishCallback = Task.Callback {
            // Cleared first, so stop() after the end has nothing to cancel. When the task ends
            // without info, nothing is shown and stations stay null.
            downloadTask = null
            task.info?.let { show(it) }
        }
        // Kept so that stop() can cancel it.
        downloadTask = task
        task.start()
    }

    /**
     * Cancels the download of the location's info.
     */
    fun stop() {
        downloadTask?.cancel()
        downloadTask = null
    }

    private fun show(info: LocationInfo) {
        this.info = info
        title.value = info.name ?: locationId
        // Always these two rows; each id equals its index, the index selectStation receives.
        stations.value = listOf(
            StationItem(0, "current", Translator.translate("Current weather")),
            StationItem(1, "forecast", Translator.translate("Weather forecast")),
        )
    }

    /**
     * The airport weather station (ICAO code) the location's current weather comes from, while
     * its provider is METAR; null otherwise.
     */
    fun currentStation(): String? {
        if (WeatherManager.getProviderId("current") != "metar") return null
        // Reads the info set by show(); before that, info is null.
        return JsonUtil.getString(info?.getServerInfo()?.json, "icao")
    }

    fun selectStation(index: Int) {
        val station = checkNotNull(stations.value)[index]
        // Any row but current weather, that is the forecast, gets request code 2.
        val code = if (station.key == "current") 1 else 2
        val request = YoModel.locationManager.createWeatherRequest(locationId, station.key)
        // With no callback set, the selection is dropped.
        resultCallback?.invoke(LaunchRequest(code, WeatherSettings(request)))
    }

    /**
     * The provider's settings are closed: the rows are shown again with the providers now chosen.
     */
    fun onResultReceived() {
        // Nothing happens while no info has been shown yet.
        info?.let { show(it) }
    }

    companion object {
        const val EXTRA_LOCATION_ID = "locationId"
    }
}
