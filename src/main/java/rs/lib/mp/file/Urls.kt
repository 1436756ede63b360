package rs.lib.mp.file

import java.net.URI
import java.net.URISyntaxException

/**
 * The last segment of a URL's path, without query or fragment: "http://host/l/123#commento" gives
 * "123". Null for a malformed URL or an empty path.
 */
fun shortIdFromUrl(url: String): String? {
    // URI.path is null for an opaque URI such as "mailto:a", and that also gives null.
    val path = try {
        URI(url).path
    } catch (e: URISyntaxException) {
        null
    } ?: return null
    return path.split("/").lastOrNull { it.isNotEmpty() }
}
