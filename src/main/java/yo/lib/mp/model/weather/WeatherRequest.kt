package yo.lib.mp.model.weather

import java.net.URLEncoder
import yo.lib.mp.model.options.DebugOptions

/**
 * A request to the weather server for one location: [requestId] is the kind of weather,
 * "current" or "forecast", and [providerId] the weather provider (null for the server's choice).
 */
class WeatherRequest @JvmOverloads constructor(val locationId: String, val requestId: String, val providerId: String? = null) {
    /**
     * Set when the user asked for the load, so the server can tell such requests apart.
     */
    var manual = false

    /**
     * Set when nobody is looking (a background update), so the server can tell such requests
     * apart.
     */
    var background = false

    /**
     * Names the part of the app that asks.
     */
    @JvmField
    var clientItem: String? = null

    /**
     * Milliseconds the download waits before it starts, so that background loads of a limited
     * provider are spread out.
     */
    var downloadDelay = 0L

    /**
     * Set to load from the server even while the cached record is still up to date.
     */
    var isLocalCacheIgnored = false
        /**
         * Changed only through setIgnoreLocalCache.
         */
        private set

    fun setIgnoreLocalCache(value: Boolean) {
        isLocalCacheIgnored = value
    }

    /**
     * The cache key: one record per location, request kind and provider.
     */
    val key: String
        get() = "$locationId/$requestId/${providerId ?: ""}"

    /**
     * Built from the fields on each read, so flags set after construction still apply. The key
     * leaves them out, so all such requests share one cache record.
     */
    val url: String
        get() {
            val params = ArrayList<String>()
            // For example, locationId "a b", "current", no provider and manual set give
            // id=a+b&request=current&manual=true.
            params.add("id=" + encode(locationId))
            params.add("request=" + encode(requestId))
            // Left out when null, so the server chooses the provider.
            providerId?.let { params.add("provider=" + encode(it)) }
            if (manual) params.add("manual=true")
            if (background) params.add("background=true")
            clientItem?.let { params.add("client_item=" + encode(it)) }
            // When set, the debug URL replaces the default server.
            return (DebugOptions.getServerUrl() ?: DEFAULT_SERVER_URL) + "/api/weather?" + params.joinToString("&")
        }

    /**
     * Form encoding turns a space into "+".
     */
    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

    override fun toString(): String = "locationId=$locationId, requestId=$requestId, providerId=$providerId, clientItem=$clientItem"

    companion object {
        private const val DEFAULT_SERVER_URL = "https://weather.example"
    }
}
