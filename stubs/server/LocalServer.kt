// Stand-in for the app's remote servers, which can't be reached from here: so far the landscape
// showcase server (GET /api/showcase, and ?version_only=true for just its version) and the
// location info server (GET /api/location_info?id=..., or ?lat=...&lon=... for the nearest place).
// One small HTTP server on the JDK's built-in server, on a free loopback port; it computes its
// answers from the data files server/landscapes.json and server/locations.json it holds. Unknown
// paths and unknown location ids answer 404.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.GZIPOutputStream
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

/**
 * Started by tests and the start command, which point the app's server settings at [url].
 */
class LocalServer {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val data: JsonElement = JsonUtil.parse(
        checkNotNull(LocalServer::class.java.getResourceAsStream("/server/landscapes.json")) {
            "server/landscapes.json missing"
        }.bufferedReader().use { it.readText() })
    private val locations: JsonArray = JsonUtil.getArray(JsonUtil.parse(
        checkNotNull(LocalServer::class.java.getResourceAsStream("/server/locations.json")) {
            "server/locations.json missing"
        }.bufferedReader().use { it.readText() }), "locations") ?: JsonArray(emptyList())

    /**
     * The base URL, without a trailing slash.
     */
    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            exchange.use { handle(it) }
        }
    }

    fun start() {
        server.start()
    }

    fun stop() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val params = parseQuery(exchange.requestURI.rawQuery)
        when {
            exchange.requestMethod == "GET" && path == "/api/showcase" -> {
                if (params["version_only"] == "true") {
                    respond(exchange, 200, JsonObject(mapOf("versionTimestamp" to version())))
                } else {
                    respond(exchange, 200, showcase())
                }
            }
            exchange.requestMethod == "GET" && path == "/api/location_info" -> {
                val place = findLocation(params)
                if (place == null) {
                    respond(exchange, 404, JsonObject(mapOf("error" to JsonPrimitive("not found"))))
                } else {
                    respond(exchange, 200, place)
                }
            }
            else -> respond(exchange, 404, JsonObject(mapOf("error" to JsonPrimitive("not found: $path"))))
        }
    }

    /**
     * The place with the given id ("gn:" optional), or the one nearest to lat and lon; null for
     * an unknown id or a request with neither.
     */
    private fun findLocation(params: Map<String, String>): JsonElement? {
        val id = params["id"]
        if (id != null) {
            val gnId = if (id.startsWith("gn:")) id else "gn:$id"
            return locations.firstOrNull { JsonUtil.getString(it, "id") == gnId }
        }
        val lat = params["lat"]?.toDoubleOrNull() ?: return null
        val lon = params["lon"]?.toDoubleOrNull() ?: return null
        return locations.minByOrNull {
            val dLat = JsonUtil.getDouble(it, "latitude") - lat
            val dLon = (JsonUtil.getDouble(it, "longitude") - lon) * Math.cos(Math.toRadians(lat))
            dLat * dLat + dLon * dLon
        }
    }

    private fun version(): JsonElement = checkNotNull(JsonUtil.getElement(data, "versionTimestamp"))

    /**
     * The groups of the data file with their landscapes in file order; a landscape carries
     * isPremium only when the file says it, otherwise the app decides by its place in the group.
     */
    private fun showcase(): JsonObject {
        val landscapes = JsonUtil.getArray(data, "landscapes") ?: JsonArray(emptyList())
        val groups = (JsonUtil.getArray(data, "groups") ?: JsonArray(emptyList())).map { group ->
            val groupId = JsonUtil.getLong(group, "id", -1L)
            val groupLandscapes = landscapes
                .filter { JsonUtil.getLong(it, "group", -1L) == groupId }
                .map { landscape ->
                    val map = LinkedHashMap<String, JsonElement>()
                    map["id"] = JsonPrimitive(JsonUtil.getLong(landscape, "id", -1L))
                    JsonUtil.getElement(landscape, "isPremium")?.let { map["isPremium"] = it }
                    JsonObject(map)
                }
            JsonObject(mapOf(
                "id" to JsonPrimitive(groupId),
                "name" to JsonPrimitive(JsonUtil.getString(group, "name", "")),
                "isPremium" to JsonPrimitive(JsonUtil.getBoolean(group, "isPremium", false)),
                "landscapes" to JsonArray(groupLandscapes)
            ))
        }
        return JsonObject(mapOf(
            "versionTimestamp" to version(),
            "totalGroupCount" to JsonPrimitive(groups.size),
            "groups" to JsonArray(groups)
        ))
    }

    private fun respond(exchange: HttpExchange, code: Int, json: JsonElement) {
        var body = JsonUtil.stringify(json).toByteArray()
        if (exchange.requestHeaders.getFirst("Accept-Encoding")?.contains("gzip") == true) {
            val out = ByteArrayOutputStream()
            GZIPOutputStream(out).use { it.write(body) }
            body = out.toByteArray()
            exchange.responseHeaders.set("Content-Encoding", "gzip")
        }
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun parseQuery(query: String?): Map<String, String> {
        if (query.isNullOrEmpty()) return emptyMap()
        return query.split("&").associate {
            val i = it.indexOf('=')
            if (i == -1) it to "" else it.substring(0, i) to java.net.URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }
    }
}
