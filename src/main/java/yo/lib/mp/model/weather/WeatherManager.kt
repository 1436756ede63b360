package yo.lib.mp.model.weather

import rs.lib.mp.event.EventStream
import yo.lib.mp.model.weather.cache.WeatherCache

/**
 * The weather of the app's locations: the cache of loaded weather, the loads under way and the
 * chosen provider per request kind.
 */
object WeatherManager {
    /**
     * Dispatched with the location id when a load for it has finished.
     */
    @JvmField
    val onChange = EventStream<String>()

    /**
     * The home's first weather provider is the server's default one (remote configuration).
     */
    @JvmField
    var firstHomeProviderIsDefault = false

    private val cache = WeatherCache()
    private val loadingTasks = HashMap<String, WeatherLoadTask>()
    private val providerIds = HashMap<String, String>()

    @JvmStatic
    fun getCache(): WeatherCache = cache

    /**
     * The provider chosen for request kind [requestId], null for the server's choice.
     */
    @JvmStatic
    fun getProviderId(requestId: String): String? = providerIds[requestId]

    @JvmStatic
    fun setProviderId(requestId: String, providerId: String?) {
        if (providerId == null) providerIds.remove(requestId) else providerIds[requestId] = providerId
    }

    /**
     * True while a load of this location, request kind and provider is under way.
     */
    @JvmStatic
    fun isLoading(locationId: String, requestId: String, providerId: String?): Boolean =
        loadingTasks.containsKey(WeatherRequest(locationId, requestId, providerId).key)

    internal fun loadStarted(task: WeatherLoadTask) {
        loadingTasks[task.getRequest().key] = task
    }

    internal fun loadFinished(task: WeatherLoadTask) {
        val key = task.getRequest().key
        if (loadingTasks[key] === task) loadingTasks.remove(key)
        onChange.dispatch(task.getRequest().locationId)
    }
}
