package yo.lib.mp.model.weather

import providers.ForecastProviders
import providers.WeatherProviders
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.cache.WeatherCache

/**
 * The weather of the app's locations: the cache of loaded weather, the loads under way and the
 * chosen provider per request kind.
 */
object WeatherManager {
    /**
     * Dispatched when a load has finished (data: the location id) and when a provider choice has
     * changed (data: null).
     */
    @JvmField
    val onChange = EventStream<Event>()

    /**
     * The home's first weather provider is the server's default one (remote configuration).
     */
    @JvmField
    var firstHomeProviderIsDefault = false

    private val cache = WeatherCache()
    /**
     * Keyed by WeatherRequest.key, holding one task per location, request kind and provider.
     */
    private val loadingTasks = HashMap<String, WeatherLoadTask>()
    /**
     * Only explicit choices are stored; a missing entry means the server chooses.
     */
    private val providerIds = HashMap<String, String>()

    @JvmStatic
    fun getCache(): WeatherCache = cache

    /**
     * The provider chosen for request kind [requestId], null for the server's choice.
     */
    @JvmStatic
    fun getProviderId(requestId: String): String? = providerIds[requestId]

    /**
     * The same as [getProviderId], the form the settings summaries call.
     */
    @JvmStatic
    fun resolveProviderId(requestId: String): String? = getProviderId(requestId)

    /**
     * "default", empty or null gives the choice back to the server.
     */
    @JvmStatic
    fun setProviderId(requestId: String, providerId: String?) {
        // Both "default" and "" become null, so they mean the same as no choice.
        val id = if (providerId == "default" || providerId == "") null else providerId
        // No event when the effective choice is unchanged.
        if (providerIds[requestId] == id) return
        if (id == null) providerIds.remove(requestId) else providerIds[requestId] = id
        // The data is null because a provider choice applies to no single location.
        onChange.dispatch(DataEvent(Event.changeType(), null))
    }

    /**
     * The name of provider [providerId]; an unknown id is its own name.
     */
    @JvmStatic
    fun getProviderName(providerId: String): String =
        (WeatherProviders.list() + ForecastProviders.forLocation(true)).firstOrNull { it.id == providerId }?.name ?: providerId

    /**
     * True while a load of this location, request kind and provider is under way.
     */
    @JvmStatic
    fun isLoading(locationId: String, requestId: String, providerId: String?): Boolean =
        loadingTasks.containsKey(WeatherRequest(locationId, requestId, providerId).key)

    /**
     * The load of [request] under way, null for none.
     */
    @JvmStatic
    fun getLoadTask(request: WeatherRequest): WeatherLoadTask? = loadingTasks[request.key]

    /**
     * Shows the cached weather of kind [requestId] for [locationId] ("#home" resolved) as it is,
     * without a load: onChange is dispatched for the location as after a load, when the cache
     * has its weather.
     */
    @JvmStatic
    fun updateWeatherFromCache(locationId: String, requestId: String) {
        val request = YoModel.locationManager.createWeatherRequest(locationId, requestId)
        // create is false so that a look-up never adds an empty record; nothing is dispatched
        // until weather has loaded.
        if (cache.getRecord(request, false)?.isWeatherLoaded != true) return
        // The resolved location id is sent, not "#home".
        onChange.dispatch(DataEvent(Event.changeType(), request.locationId))
    }

    internal fun loadStarted(task: WeatherLoadTask) {
        // A later task for the same key replaces the entry.
        loadingTasks[task.getRequest().key] = task
    }

    internal fun loadFinished(task: WeatherLoadTask) {
        val key = task.getRequest().key
        // The identity check keeps an older task from removing a newer one. The event is
        // dispatched in every case, including after an error.
        if (loadingTasks[key] === task) loadingTasks.remove(key)
        onChange.dispatch(DataEvent(Event.changeType(), task.getRequest().locationId))
    }
}
