package yo.lib.mp.model.location

import core.ThreadHub
import java.util.Locale
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherRequest
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

/**
 * The app's locations: the home location (the geo-location when it is enabled and known), the
 * selected one and the recent ones. Load it with [loadTask]; changes made on the main thread are
 * stored and announced together by apply(), in one LocationManagerDelta.
 */
class LocationManager {
    /**
     * Dispatched only by apply(), with one DeltaEvent carrying every change since the last
     * apply().
     */
    val onChange = EventStream<Event>()
    @JvmField
    val repository = LocationRepository(this)
    val loadTask = LocationManagerLoadTask(this)
    val geoLocationMonitor = GeoLocationMonitor(this)
    val geoLocationInfo = GeoLocationInfo()
    val recents = ArrayList<String>()

    /**
     * The earlier geo-locations, oldest first; the current one is in [geoLocationInfo].
     */
    val visitedGeoLocations = ArrayList<String>()

    /**
     * Radius around the current geo-location in which the weather of an older geo-location may
     * stand in for it.
     */
    var transientWeatherRadiusMeters: Long = 10000

    var homeId: String? = null
        set(value) {
            // The setters only mark the delta when the value changes. Nothing is stored or
            // announced until apply().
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

    /**
     * Created on the first change after an apply(). apply() hands it out once and then starts a
     * new one.
     */
    internal fun requestDelta(): LocationManagerDelta = delta ?: LocationManagerDelta().also { delta = it }

    /**
     * Starts following the device's position once the locations are loaded.
     */
    fun start() {
        ThreadHub.getMainThread().checkThread()
        // Throws IllegalStateException until the load has succeeded.
        check(loadTask.isSuccess) { "locations not loaded" }
        geoLocationMonitor.start()
    }

    /**
     * Selects the location [id] ("#home" for the home); with [apply], the change is stored and
     * announced at once.
     */
    fun selectLocation(id: String, apply: Boolean) {
        ThreadHub.getMainThread().checkThread()
        selectedId = id
        if (apply) apply()
    }

    /**
     * "#home" is the home id; other ids are normalized.
     */
    fun resolveId(id: String?): String? {
        // "#home" always resolves to an id. For other ids, null and "" give null.
        if (id == LocationId.HOME) return resolveHomeId()
        return LocationId.normalizeIdOrNull(id)
    }

    /**
     * The geo-location when it is enabled and known, else the chosen home, else the default city.
     */
    fun resolveHomeId(): String {
        val geoId = geoLocationInfo.locationId
        // A geo-location that is not resolved yet falls back to the chosen home.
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
        // A district without a city id gives null.
        if (serverInfo.isDistrict()) return LocationId.normalizeIdOrNull(serverInfo.cityId)
        return resolvedId
    }

    /**
     * A weather request of kind [requestId] ("current", "forecast") for the location, "#home"
     * resolved, with the provider chosen for that kind.
     */
    fun createWeatherRequest(locationId: String, requestId: String): WeatherRequest {
        // Only an empty id throws here, since "#home" always resolves.
        val id = checkNotNull(resolveId(locationId)) { "bad location id: $locationId" }
        return WeatherRequest(id, requestId, WeatherManager.getProviderId(requestId))
    }

    /**
     * The best cached weather of kind [requestId] for the home: its own record when updated,
     * else, while the home is the geo-location, an updated record of an earlier geo-location
     * inside [transientWeatherRadiusMeters], else the most usable of those seen (see
     * DeepFindRecordCallback). If [isAsync], [callback] runs later on the main thread.
     */
    fun findBestTransientWeatherRecord(isAsync: Boolean, requestId: String, callback: WeatherCacheRecord.Callback) {
        val resolved = LocationManagerFindBestTransientWeatherRecordClosure(callback)
        val record = WeatherManager.getCache().getRecord(createWeatherRequest(LocationId.HOME, requestId), false)
        val isGeoHome = isGeoLocationEnabled && geoLocationInfo.locationId != null
        // When the home is not the geo-location, its own record is delivered as it is, even if it
        // is null or not updated.
        if (!isGeoHome || (record != null && record.isUpdated)) {
            deliver(isAsync, resolved, record)
            return
        }
        // Walks from the newest visited geo-location, at the end of the list, toward the oldest.
        // With none visited the index is -1 and the walk ends at once with null.
        deepFindBestTransientWeatherRecord(isAsync, requestId, visitedGeoLocations.size - 1, DeepFindRecordCallback(resolved, record))
    }

    /**
     * Goes on with the visited geo-location at [visitedGeoLocationIndex] and back from it; null
     * once none is left.
     */
    fun deepFindBestTransientWeatherRecord(isAsync: Boolean, requestId: String, visitedGeoLocationIndex: Int, callback: WeatherCacheRecord.Callback) {
        if (visitedGeoLocationIndex < 0) {
            deliver(isAsync, callback, null)
            return
        }
        val oldInfo = LocationInfoCollection.getOrNull(visitedGeoLocations[visitedGeoLocationIndex])
        if (oldInfo == null) {
            // Visited ids no longer in the collection are skipped.
            deepFindBestTransientWeatherRecord(isAsync, requestId, visitedGeoLocationIndex - 1, callback)
            return
        }
        val record = WeatherManager.getCache().getRecord(createWeatherRequest(oldInfo.id, requestId), false)
        LocationManagerDeepFindBestTransientWeatherRecordClosure(oldInfo, this, callback, isAsync, requestId, visitedGeoLocationIndex).run(record)
    }

    private fun deliver(isAsync: Boolean, callback: WeatherCacheRecord.Callback, record: WeatherCacheRecord?) {
        if (isAsync) {
            // Posting defers the call even on the main thread, so the callback never runs before
            // this method returns.
            ThreadHub.getMainThread().post { callback.run(record) }
        } else {
            callback.run(record)
        }
    }

    /**
     * Called after the load and after changes: fills in the first-run home, stores what changed
     * and announces it.
     */
    fun apply() {
        ThreadHub.getMainThread().checkThread()
        // The defaults fill only what the load left unset, and "all" announces everything once.
        if (repository.firstLaunch) {
            repository.firstLaunch = false
            if (homeId == null) homeId = DEFAULT_CITY_ID
            if (selectedId == null) selectedId = LocationId.HOME
            requestDelta().all = true
        }
        // The infos are written on every call, even when there is no delta.
        LocationInfoCollection.apply()
        val delta = delta ?: return
        // Cleared before the write and the dispatch, so changes made by listeners go into a fresh
        // delta for the next apply().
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

        /**
         * Degrees to four decimals (about 10 m), as the servers take them; null for NaN.
         */
        @JvmStatic
        fun formatEarthCoordinateOrNull(value: Double): String? {
            // Infinity gives null as well.
            if (value.isNaN() || value.isInfinite()) return null
            // Locale.US keeps the point as the decimal separator on any device. Example: -1.25
            // gives "-1.2500".
            return String.format(Locale.US, "%.4f", value)
        }

        /**
         * Null for NaN or a latitude past the poles.
         */
        @JvmStatic
        fun formatLatitudeOrNull(value: Double): String? =
            if (Math.abs(value) > 90) null else formatEarthCoordinateOrNull(value)

        /**
         * Null for NaN or a longitude past 180 degrees.
         */
        @JvmStatic
        fun formatLongitudeOrNull(value: Double): String? =
            if (Math.abs(value) > 180) null else formatEarthCoordinateOrNull(value)
    }
}
