// Stand-in for the app's remote servers, which can't be reached from here: so far the landscape
// showcase server (GET /api/showcase, and ?version_only=true for just its version) and the
// location info server (GET /api/location_info?id=..., or ?lat=...&lon=... for the nearest place),
// the location search (GET /api/location_search?q=...&lang=..&limit=..: places by name prefix)
// and the weather server (GET /api/weather?id=...&request=current|forecast[&time=ms]).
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
    val reports = ReportRoutes(server)

    /**
     * The base URL, without a trailing slash.
     */
    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        SkyRoutes().register(server)
        server.createContext("/") { exchange ->
            exchange.use { handle(it) }
        }
        RadarRoutes(server)
        RandomLandscapeRoutes(server)
        CommentsRoutes().register(server)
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
                    respondError(exchange, 404, "not found")
                } else {
                    respond(exchange, 200, place)
                }
            }
            exchange.requestMethod == "GET" && path == "/api/weather" -> {
                val id = params["id"]
                val place = if (id == null) null else findLocation(mapOf("id" to id))
                val time = params["time"]?.toLongOrNull() ?: System.currentTimeMillis()
                when {
                    place == null -> respondError(exchange, 404, "not found")
                    params["request"] == "forecast" -> respond(exchange, 200, forecast(place, time))
                    else -> respond(exchange, 200, current(place, time))
                }
            }
            exchange.requestMethod == "GET" && path == "/api/location_search" ->
                respond(exchange, 200, searchLocations(params["q"] ?: "", params["lang"], params["limit"]?.toIntOrNull() ?: 20))
            else -> respondError(exchange, 404, "not found: $path")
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

    /**
     * The places whose name in [lang] (where the file has one, else their own name) starts with
     * [text], ignoring case, at most [limit]; each with its bare "geoname_id", that "name" and
     * "value" (name, area).
     */
    private fun searchLocations(text: String, lang: String?, limit: Int): JsonArray {
        val prefix = text.lowercase()
        val results = locations.mapNotNull { place ->
            val name = lang?.let { JsonUtil.getString(JsonUtil.getElement(place, "names"), it) }
                ?: JsonUtil.getString(place, "name") ?: ""
            if (!name.lowercase().startsWith(prefix)) return@mapNotNull null
            val area = JsonUtil.getString(place, "area")
            JsonObject(mapOf(
                "geoname_id" to JsonPrimitive(JsonUtil.getString(place, "id")?.removePrefix("gn:")),
                "name" to JsonPrimitive(name),
                "value" to JsonPrimitive(if (area == null) name else "$name, $area")
            ))
        }
        return JsonArray(results.take(limit))
    }

    /**
     * The current weather of [place] at [time], valid for 15 minutes.
     */
    private fun current(place: JsonElement, time: Long): JsonObject = JsonObject(mapOf(
        "locationId" to JsonPrimitive(JsonUtil.getString(place, "id")),
        "time" to JsonPrimitive(time),
        "expirationAgeMs" to JsonPrimitive(15 * 60 * 1000L),
        "current" to momentWeather(place, time)
    ))

    /**
     * The weather of [place] for the 24 hours from [time], hour by hour, valid for an hour.
     */
    private fun forecast(place: JsonElement, time: Long): JsonObject {
        val hourStart = time - time % HOUR_MS
        val intervals = (0 until 24).map {
            val moment = hourStart + it * HOUR_MS
            JsonObject(momentWeather(place, moment) + ("time" to JsonPrimitive(moment)))
        }
        return JsonObject(mapOf(
            "locationId" to JsonPrimitive(JsonUtil.getString(place, "id")),
            "time" to JsonPrimitive(time),
            "expirationAgeMs" to JsonPrimitive(HOUR_MS),
            "forecast" to JsonArray(intervals)
        ))
    }

    /**
     * Deterministic weather of [place] at [time]: the temperature falls with latitude, follows the
     * season (warmest in mid-July in the north, mid-January in the south) and the local hour
     * (warmest at 15:00); night when the sun is below the horizon. Clear when dry, rain or snow
     * at some hours of the day by the place's id. The relative humidity is lowest at 15:00 and 95 %
     * when wet; the dew point follows from it (Magnus formula) and the felt temperature is the
     * apparent temperature without wind (Steadman).
     */
    private fun momentWeather(place: JsonElement, time: Long): JsonObject {
        // Weather here is computed from latitude, longitude, date and hour alone, so the same
        // place and time always give the same answer, unlike the real weather server's observed
        // and forecast data.
        val lat = JsonUtil.getDouble(place, "latitude")
        val lon = JsonUtil.getDouble(place, "longitude")
        val utc = java.time.Instant.ofEpochMilli(time).atZone(java.time.ZoneOffset.UTC)
        val dayOfYear = utc.dayOfYear
        val utcHour = utc.hour + utc.minute / 60.0
        val localHour = ((utcHour + timeZoneHours(place, lon)) % 24 + 24) % 24
        val season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.0) * Math.signum(lat)
        val daily = Math.cos(2 * Math.PI * (localHour - 15) / 24.0)
        val temperature = Math.round((30 - 0.5 * Math.abs(lat) + 0.25 * Math.abs(lat) * season + 4 * daily) * 10) / 10.0
        // Sun altitude from the declination and the hour angle at local solar time.
        val declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.0)
        val hourAngle = Math.toRadians(15 * (utcHour + lon / 15 - 12))
        val phi = Math.toRadians(lat)
        val sinAltitude = Math.sin(phi) * Math.sin(declination) + Math.cos(phi) * Math.cos(declination) * Math.cos(hourAngle)
        val isNight = sinAltitude < 0
        val wet = (JsonUtil.getString(place, "id").hashCode() and 0x7fffffff) % 24 == utc.hour
        val mode = if (!wet) "no" else if (temperature < 0) "snow" else "rain"
        val weatherId = if (mode == "no") "clear" else mode
        val humidity = if (wet) 95.0 else Math.round(65 - 20 * daily).toDouble()
        val gamma = Math.log(humidity / 100) + 17.62 * temperature / (243.12 + temperature)
        val dewPoint = Math.round(2431.2 * gamma / (17.62 - gamma)) / 10.0
        val vapourPressure = humidity / 100 * 6.105 * Math.exp(17.27 * temperature / (237.7 + temperature))
        val feelsLike = Math.round((temperature + 0.33 * vapourPressure - 4) * 10) / 10.0
        return JsonObject(mapOf(
            "temperature" to JsonPrimitive(temperature),
            "feelsLike" to JsonPrimitive(feelsLike),
            "dewPoint" to JsonPrimitive(dewPoint),
            "humidity" to JsonPrimitive(humidity),
            "weatherId" to JsonPrimitive(weatherId),
            "isNight" to JsonPrimitive(isNight),
            "precipitation" to JsonObject(mapOf("mode" to JsonPrimitive(mode)))
        ))
    }

    /**
     * The place's "e_time_zone" (+HH:MM), else its longitude's share of the day.
     */
    private fun timeZoneHours(place: JsonElement, lon: Double): Double {
        val text = JsonUtil.getString(place, "e_time_zone") ?: return Math.round(lon / 15).toDouble()
        val sign = if (text.startsWith("-")) -1 else 1
        val parts = text.trimStart('+', '-').split(":")
        return sign * ((parts[0].toDoubleOrNull() ?: 0.0) + (parts.getOrNull(1)?.toDoubleOrNull() ?: 0.0) / 60)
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

    private companion object {
        const val HOUR_MS = 60 * 60 * 1000L
    }
}
