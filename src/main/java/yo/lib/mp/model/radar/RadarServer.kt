/*
 * Builds the token URL and the capabilities URL from a base URL, adding separators only where they
 * are missing.
 */
package yo.lib.mp.model.radar

object RadarServer {
    private const val authPath = "authorize/token"
    private const val capabilitiesPath = "api/v1/capabilities"

    const val authorizationHeader = "Authorization"

    /**
     * b.last() throws NoSuchElementException on an empty builder, so an empty baseUrl fails here.
     */
    private fun appendIfMissing(b: StringBuilder, ch: Char) {
        if (b.last() != ch) {
            b.append(ch)
        }
    }

    /**
     * For example, base "x", user "u" and password "p" give "x/authorize/token?user=u&password=p".
     */
    fun buildAuthUrl(baseUrl: String, user: String, password: String): String {
        val b = StringBuilder()
        b.append(baseUrl)
        appendIfMissing(b, '/')
        b.append(authPath)
        appendIfMissing(b, '?')
        b.append("user=")
        b.append(user)
        appendIfMissing(b, '&')
        b.append("password=")
        b.append(password)
        return b.toString()
    }

    fun buildCapabilitiesUrl(baseUrl: String): String {
        val b = StringBuilder()
        b.append(baseUrl)
        appendIfMissing(b, '/')
        b.append(capabilitiesPath)
        return b.toString()
    }
}
