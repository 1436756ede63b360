// Stand-in for the radar map service, which can't be reached from here. POST /authorize/token
// issues a bearer token that expires ("expires_in" seconds; any user and password, as the app's
// own are hidden). GET /api/v1/capabilities lists the image layers of server/radar.json with
// their extent and a few time steps around now, the current one marked. GET
// /api/v1/image/tile/{zoom}/{x}/{y}/{time}/{layerId} draws a PNG tile per request, and answers
// 204 with no body outside the layer's extent and zoom range. Both GETs want a token still valid
// in the Authorization header (401 otherwise); unknown layers, times and paths answer 404.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil
import time.TimeUtil

/**
 * The radar routes, on their own contexts of [server].
 */
class RadarRoutes(server: HttpServer) {
    private val data: JsonElement = JsonUtil.parse(
        checkNotNull(RadarRoutes::class.java.getResourceAsStream("/server/radar.json")) {
            "server/radar.json missing"
        }.bufferedReader().use { it.readText() })
    private val images: JsonArray = JsonUtil.getArray(data, "images") ?: JsonArray(emptyList())

    /**
     * The issued tokens with the time each expires.
     */
    private val tokens = ConcurrentHashMap<String, Long>()

    init {
        server.createContext("/authorize/token") { exchange -> exchange.use { authorize(it) } }
        server.createContext("/api/v1/") { exchange -> exchange.use { api(it) } }
    }

    private fun authorize(exchange: HttpExchange) {
        // Any request body is accepted and no user or password is read, while the real service
        // issues tokens only for the app's own credentials.
        if (exchange.requestMethod != "POST") return respondError(exchange, 404, "not found")
        val expiresIn = JsonUtil.getLong(data, "tokenExpiresInSec", 3600L)
        val token = UUID.randomUUID().toString()
        tokens[token] = System.currentTimeMillis() + expiresIn * 1000
        respond(exchange, 200, JsonObject(mapOf(
            "token_type" to JsonPrimitive("bearer"),
            "expires_in" to JsonPrimitive(expiresIn),
            "access_token" to JsonPrimitive(token)
        )))
    }

    private fun api(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod != "GET") return respondError(exchange, 404, "not found")
        if (path != CAPABILITIES_PATH && !path.startsWith(TILE_PATH)) return respondError(exchange, 404, "not found")
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val expires = if (token == null) null else tokens[token]
        if (expires == null || expires <= System.currentTimeMillis()) {
            return respondError(exchange, 401, "invalid token")
        }
        if (path == CAPABILITIES_PATH) return respond(exchange, 200, capabilities())
        tile(exchange, path.removePrefix(TILE_PATH).split("/"))
    }

    /**
     * Each layer of the data file with its extent and times: the step of now (rounded down to
     * "stepMinutes") is current, with "pastSteps" before it and "futureSteps" after.
     */
    private fun capabilities(): JsonObject {
        val stepMs = JsonUtil.getLong(data, "stepMinutes", 15L) * 60 * 1000
        val past = JsonUtil.getInt(data, "pastSteps", 0)
        val future = JsonUtil.getInt(data, "futureSteps", 0)
        val now = System.currentTimeMillis()
        val current = now - now % stepMs
        val available = (-past..future).map { JsonPrimitive(TimeUtil.formatTime(current + it * stepMs)) }
        val layers = images.map { image ->
            JsonObject(mapOf(
                "id" to JsonPrimitive(JsonUtil.getInt(image, "id", 0)),
                "title" to JsonPrimitive(JsonUtil.getString(image, "title")),
                "times" to JsonObject(mapOf(
                    "updated" to JsonPrimitive(TimeUtil.formatTime(current)),
                    "current" to JsonPrimitive(past),
                    "available" to JsonArray(available)
                )),
                "extent" to checkNotNull(JsonUtil.getElement(image, "extent"))
            ))
        }
        return JsonObject(mapOf("images" to JsonArray(layers)))
    }

    /**
     * [parts]: zoom, x, y, time, layer id.
     */
    private fun tile(exchange: HttpExchange, parts: List<String>) {
        val zoom = parts.getOrNull(0)?.toIntOrNull()
        val x = parts.getOrNull(1)?.toIntOrNull()
        val y = parts.getOrNull(2)?.toIntOrNull()
        val time = TimeUtil.parseTime(parts.getOrNull(3))
        val layerId = parts.getOrNull(4)?.toIntOrNull()
        val image = images.firstOrNull { JsonUtil.getInt(it, "id", 0) == layerId }
        if (parts.size != 5 || zoom == null || x == null || y == null || time == 0L || image == null) {
            return respondError(exchange, 404, "not found")
        }
        if (!isInExtent(checkNotNull(JsonUtil.getElement(image, "extent")), x, y, zoom)) {
            exchange.sendResponseHeaders(204, -1)
            return
        }
        // Draws one flat colour per tile, picked by hashing its layer, position, zoom and time,
        // rather than measured precipitation as the real radar service does.
        val body = drawTile(listOf(layerId, x, y, zoom, time).hashCode())
        exchange.responseHeaders.set("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /**
     * True when the tile lies within the zoom range and overlaps the extent's latitudes and
     * longitudes (Web Mercator tiles).
     */
    private fun isInExtent(extent: JsonElement, x: Int, y: Int, zoom: Int): Boolean {
        if (zoom < JsonUtil.getInt(extent, "minZoom", 0) || zoom > JsonUtil.getInt(extent, "maxZoom", 0)) return false
        val n = 1 shl zoom
        val west = x * 360.0 / n - 180
        val east = (x + 1) * 360.0 / n - 180
        val north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))))
        val south = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * (y + 1) / n))))
        return east > JsonUtil.getDouble(extent, "minLon") && west < JsonUtil.getDouble(extent, "maxLon") &&
            north > JsonUtil.getDouble(extent, "minLat") && south < JsonUtil.getDouble(extent, "maxLat")
    }

    /**
     * A 256 px tile in one translucent precipitation colour, chosen by [seed].
     */
    private fun drawTile(seed: Int): ByteArray {
        val image = BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB)
        val color = PRECIPITATION_COLORS[Math.floorMod(seed, PRECIPITATION_COLORS.size)]
        for (py in 0 until TILE_SIZE) {
            for (px in 0 until TILE_SIZE) image.setRGB(px, py, color)
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    private companion object {
        const val CAPABILITIES_PATH = "/api/v1/capabilities"
        const val TILE_PATH = "/api/v1/image/tile/"
        const val TILE_SIZE = 256

        /**
         * Light to heavy precipitation, ARGB.
         */
        val PRECIPITATION_COLORS = intArrayOf(0x8066CCFF.toInt(), 0x803399FF.toInt(), 0x8033CC33.toInt(), 0x80FFCC00.toInt())
    }
}
