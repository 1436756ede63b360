// Stand-in for the app's weather report server, which can't be reached from here. POST
// /api/report_weather takes a user's weather report as a form (the client id "cid", "lat", "lon",
// the observation time "utc_observed" and what they saw) and keeps it while the server runs
// (received); it answers {"success": true}. A report without one of those four answers 400, other
// methods and paths 404.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

/**
 * The report routes, on their own context of [server].
 */
class ReportRoutes(server: HttpServer) {
    private val kept = ArrayList<Map<String, String>>()

    /**
     * The reports taken so far, oldest first, each as the form's fields.
     */
    val received: List<Map<String, String>>
        get() = synchronized(kept) { ArrayList(kept) }

    init {
        server.createContext(PATH) { exchange -> exchange.use { handle(it) } }
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST" || exchange.requestURI.path != PATH) {
            return respondError(exchange, 404, "not found: ${exchange.requestURI.path}")
        }
        val form = parseForm(exchange.requestBody.bufferedReader().use { it.readText() })
        val missing = REQUIRED.filter { form[it].isNullOrEmpty() }
        if (missing.isNotEmpty()) return respondError(exchange, 400, "missing: ${missing.joinToString()}")
        synchronized(kept) { kept.add(form) }
        respond(exchange, 200, JsonObject(mapOf("success" to JsonPrimitive(true))))
    }

    private fun parseForm(text: String): Map<String, String> {
        if (text.isEmpty()) return emptyMap()
        return text.split("&").associate {
            val i = it.indexOf('=')
            val key = URLDecoder.decode(if (i == -1) it else it.substring(0, i), "UTF-8")
            key to if (i == -1) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }
    }

    private companion object {
        const val PATH = "/api/report_weather"
        val REQUIRED = listOf("cid", "lat", "lon", "utc_observed")
    }
}
