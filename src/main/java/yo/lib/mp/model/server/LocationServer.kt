package yo.lib.mp.model.server

import java.net.URLEncoder

/**
 * Requests to the location server.
 */
object LocationServer {
    /**
     * The URL that searches places whose name starts with [text], named in [language], at most
     * [limit] of them; [mode] is the kind of search ("full_search").
     */
    @JvmStatic
    fun composeLocationSearchUrl(serverUrl: String, text: String, language: String, limit: Int, mode: String): String {
        // Only text and language are URL-encoded, so mode must already be URL-safe. For example
        // "New York" goes out as q=New+York.
        return serverUrl + "/api/location_search?q=" + URLEncoder.encode(text, "UTF-8") +
            "&lang=" + URLEncoder.encode(language, "UTF-8") + "&limit=" + limit + "&mode=" + mode
    }
}
