package yo.lib.mp.model.location

import core.ThreadHub
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream

/**
 * The app's locations: the home location (the geo-location when it is enabled and known), the
 * selected one and the recent ones. Load it with [loadTask]; changes made on the main thread are
 * stored and announced together by apply(), in one LocationManagerDelta.
 */
class LocationManager {
    val onChange = EventStream<Event>()
    val repository = LocationRepository(this)
    val loadTask = LocationManagerLoadTask(this)
    val geoLocationMonitor = GeoLocationMonitor(this)
    val geoLocationInfo = GeoLocationInfo()
    val recents = ArrayList<String>()

    /**
     * Radius around the current geo-location in which the weather of an older geo-location may
     * stand in for it.
     */
    var transientWeatherRadiusMeters: Long = 10000

    var homeId: String? = null
        set(value) {
            if (field == value) return
            field = value
            requestDelta().home = true
        }

    var selectedId: String? = null
        set(value) {
            if (field == value) return
            field = value
            requestDelta().selection = true
        }

    var isGeoLocationEnabled = false
        set(value) {
            if (field == value) return
            field = value
            requestDelta().lastGeoLocation = true
        }

    private var delta: LocationManagerDelta? = null

    internal fun requestDelta(): LocationManagerDelta = delta ?: LocationManagerDelta().also { delta = it }

    /**
     * Starts following the device's position once the locations are loaded.
     */
    fun start() {
        ThreadHub.getMainThread().checkThread()
        check(loadTask.isSuccess) { "locations not loaded" }
        geoLocationMonitor.start()
    }

    /**
     * "#home" is the home id; other ids are normalized.
     */
    fun resolveId(id: String?): String? {
        if (id == LocationId.HOME) return resolveHomeId()
        return LocationId.normalizeIdOrNull(id)
    }

    /**
     * The geo-location when it is enabled and known, else the chosen home, else the default city.
     */
    fun resolveHomeId(): String {
        val geoId = geoLocationInfo.locationId
        if (isGeoLocationEnabled && geoId != null) return geoId
        return homeId ?: DEFAULT_CITY_ID
    }

    /**
     * The city of a district, else the location itself; null for an unknown location.
     */
    fun resolveCityIdOrNull(id: String?): String? {
        val resolvedId = resolveId(id) ?: return null
        val info = LocationInfoCollection.getOrNull(resolvedId) ?: return null
        val serverInfo = info.getServerInfo()
        if (serverInfo.isDistrict()) return LocationId.normalizeIdOrNull(serverInfo.cityId)
        return resolvedId
    }

    /**
     * Called after the load and after changes: fills in the first-run home, stores what changed
     * and announces it.
     */
    fun apply() {
        ThreadHub.getMainThread().checkThread()
        if (repository.firstLaunch) {
            repository.firstLaunch = false
            if (homeId == null) homeId = DEFAULT_CITY_ID
            if (selectedId == null) selectedId = LocationId.HOME
            requestDelta().all = true
        }
        LocationInfoCollection.apply()
        val delta = delta ?: return
        this.delta = null
        repository.write()
        onChange.dispatch(DeltaEvent(Event.changeType(), delta))
    }

    companion object {
        /**
         * Oxford, the home before the user chooses one.
         */
        const val DEFAULT_CITY_ID = "gn:2640729"

        @JvmField
        var TRACE_RECENT_WEATHER_SEARCH = false
    }
}
