package yo.lib.mp.model.location

import java.net.URLEncoder
import yo.lib.mp.model.options.DebugOptions

/**
 * A request to the location server for one place: by location id, or by a position the server
 * resolves to the nearest place.
 */
class ServerLocationInfoRequest private constructor(val locationId: String?, val latitude: Float, val longitude: Float) {
    /**
     * The position is NaN, so url sends only the id.
     */
    constructor(locationId: String) : this(locationId, Float.NaN, Float.NaN)

    /**
     * There is no id, so url sends the lat and lon parameters.
     */
    constructor(latitude: Float, longitude: Float) : this(null, latitude, longitude)

    /**
     * Set when the app asks from the background, so the server can tell such requests apart.
     */
    var isBackground = false

    /**
     * Names the part of the app that asks.
     */
    var clientItem: String? = null

    /**
     * Built on each read, so isBackground and clientItem set after construction are included. A
     * server URL set in DebugOptions replaces the default one. Example: id "123" in the background
     * gives ".../api/location_info?id=123&background=true".
     */
    val url: String
        get() {
            val params = ArrayList<String>()
            if (locationId != null) {
                // Encoded because an id may hold characters that have meaning in a query, such as
                // '&' or '/'.
                params.add("id=" + encode(locationId))
            } else {
                params.add("lat=$latitude")
                params.add("lon=$longitude")
            }
            if (isBackground) params.add("background=true")
            clientItem?.let { params.add("client_item=" + encode(it)) }
            return (DebugOptions.getServerUrl() ?: DEFAULT_SERVER_URL) + "/api/location_info?" + params.joinToString("&")
        }

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

    override fun toString(): String =
        if (locationId != null) "locationId=$locationId, clientItem=$clientItem" else "lat=$latitude, lon=$longitude, clientItem=$clientItem"

    companion object {
        private const val DEFAULT_SERVER_URL = "https://location.example"
    }
}
