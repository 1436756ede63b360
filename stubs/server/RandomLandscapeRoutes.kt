// Stand-in for the landscape server's random landscape and its files, which can't be reached from
// here. GET /api/randomize_landscape?current=<short id>&counter=<n> picks a landscape of
// server/landscapes.json other than the current one, the counter-th of the others in file order
// ({"id": "<short id>"}). GET /l/<short id>/landscape.ywlj answers that landscape's manifest (its
// name, a "picture" landscape); photo.jpg and mask.png are small pictures drawn per request (the
// photo a sky and a ground, the mask opaque below the horizon). Unknown landscapes, files and
// paths answer 404.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

/**
 * The random landscape routes, on their own contexts of [server].
 */
class RandomLandscapeRoutes(server: HttpServer) {
    private val landscapes: JsonArray = JsonUtil.getArray(JsonUtil.parse(
        checkNotNull(RandomLandscapeRoutes::class.java.getResourceAsStream("/server/landscapes.json")) {
            "server/landscapes.json missing"
        }.bufferedReader().use { it.readText() }), "landscapes") ?: JsonArray(emptyList())

    init {
        server.createContext(RANDOMIZE_PATH) { exchange -> exchange.use { randomize(it) } }
        server.createContext(FILES_PATH) { exchange -> exchange.use { file(it) } }
    }

    private fun randomize(exchange: HttpExchange) {
        if (exchange.requestMethod != "GET" || exchange.requestURI.path != RANDOMIZE_PATH) return respondError(exchange, 404, "not found")
        val params = parseQuery(exchange.requestURI.rawQuery)
        val others = landscapes.map { JsonUtil.getLong(it, "id", -1L).toString() }.filter { it != params["current"] }
        if (others.isEmpty()) return respondError(exchange, 404, "not found")
        val counter = params["counter"]?.toIntOrNull() ?: 0
        respond(exchange, 200, "application/json; charset=utf-8",
            JsonUtil.stringify(JsonObject(mapOf("id" to JsonPrimitive(others[Math.floorMod(counter, others.size)])))).toByteArray())
    }

    private fun file(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.removePrefix(FILES_PATH).split("/")
        val landscape = landscapes.firstOrNull { JsonUtil.getLong(it, "id", -1L).toString() == parts[0] }
        if (exchange.requestMethod != "GET" || parts.size != 2 || landscape == null) return respondError(exchange, 404, "not found")
        when (parts[1]) {
            "landscape.ywlj" -> respond(exchange, 200, "application/json; charset=utf-8", JsonUtil.stringify(manifest(landscape)).toByteArray())
            "photo.jpg" -> respond(exchange, 200, "image/jpeg", picture("jpg", Color(110, 160, 220), Color(70, 110, 50)))
            "mask.png" -> respond(exchange, 200, "image/png", picture("png", Color(0, 0, 0, 0), Color.BLACK))
            else -> respondError(exchange, 404, "not found")
        }
    }

    private fun manifest(landscape: JsonElement): JsonObject = JsonObject(mapOf(
        "id" to JsonPrimitive(JsonUtil.getLong(landscape, "id", -1L).toString()),
        "name" to JsonPrimitive(JsonUtil.getString(landscape, "name", "")),
        "type" to JsonPrimitive("picture")
    ))

    /**
     * [sky] above the middle, [ground] below.
     */
    private fun picture(format: String, sky: Color, ground: Color): ByteArray {
        val type = if (format == "png") BufferedImage.TYPE_INT_ARGB else BufferedImage.TYPE_INT_RGB
        val image = BufferedImage(SIZE, SIZE, type)
        val graphics = image.createGraphics()
        graphics.color = sky
        graphics.fillRect(0, 0, SIZE, SIZE / 2)
        graphics.color = ground
        graphics.fillRect(0, SIZE / 2, SIZE, SIZE - SIZE / 2)
        graphics.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, format, out)
        return out.toByteArray()
    }

    private companion object {
        const val RANDOMIZE_PATH = "/api/randomize_landscape"
        const val FILES_PATH = "/l/"
        const val SIZE = 64
    }
}
