// Part of the local server stand-in (see LocalServer.kt): how its routes answer and read queries.
package server

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.util.zip.GZIPOutputStream
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

/**
 * Answers [json], gzipped when the client accepts it.
 */
internal fun respond(exchange: HttpExchange, code: Int, json: JsonElement) {
    var body = JsonUtil.stringify(json).toByteArray()
    if (exchange.requestHeaders.getFirst("Accept-Encoding")?.contains("gzip") == true) {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(body) }
        body = out.toByteArray()
        exchange.responseHeaders.set("Content-Encoding", "gzip")
    }
    respond(exchange, code, "application/json; charset=utf-8", body)
}

internal fun respond(exchange: HttpExchange, code: Int, contentType: String, body: ByteArray) {
    exchange.responseHeaders.set("Content-Type", contentType)
    exchange.sendResponseHeaders(code, body.size.toLong())
    exchange.responseBody.use { it.write(body) }
}

/**
 * Answers {"error": text}.
 */
internal fun respondError(exchange: HttpExchange, code: Int, text: String) =
    respond(exchange, code, JsonObject(mapOf("error" to JsonPrimitive(text))))

internal fun parseQuery(query: String?): Map<String, String> {
    if (query.isNullOrEmpty()) return emptyMap()
    return query.split("&").associate {
        val i = it.indexOf('=')
        if (i == -1) it to "" else it.substring(0, i) to URLDecoder.decode(it.substring(i + 1), "UTF-8")
    }
}
