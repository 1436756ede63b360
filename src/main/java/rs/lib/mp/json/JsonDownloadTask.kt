package rs.lib.mp.json

import core.ThreadHub
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.task.Task

/**
 * Downloads JSON from a URL on the worker thread. An HTTP error, a broken connection or a body
 * that is not JSON ends the task with an error; [text] keeps the body that came.
 *
 * A compressed download asks the server for a gzip body, for large answers.
 */
class JsonDownloadTask @JvmOverloads constructor(
    val url: String,
    private val compressed: Boolean = false
) : Task(ThreadHub.workerThread()) {
    var text: String? = null
        private set
    var json: JsonElement? = null
        private set

    /**
     * Null when the JSON is not an object.
     */
    val jsonObject: JsonObject?
        get() = json as? JsonObject

    override fun doRun() {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // This only asks for gzip. The body is unzipped below only when the server says it
            // used gzip.
            if (compressed) connection.setRequestProperty("Accept-Encoding", "gzip")
            val code = connection.responseCode
            // Any other status, 204 included, ends the task before a body is read.
            if (code != HttpURLConnection.HTTP_OK) throw IOException("HTTP $code for $url")
            var input = connection.inputStream
            // Checks the response and not [compressed], because a server may ignore the request or
            // compress unasked.
            if (connection.contentEncoding == "gzip") input = GZIPInputStream(input)
            // readText decodes as UTF-8, whatever charset the server names.
            val body = input.bufferedReader().use { it.readText() }
            // Set before parsing, so it keeps a body that fails to parse.
            text = body
            json = try {
                // A parse failure is rethrown as IOException, so a bad body ends the task like a
                // bad connection does.
                JsonUtil.parse(JsonUtil.prepare(body))
            } catch (e: SerializationException) {
                throw IOException("Not JSON from $url", e)
            }
        } finally {
            // Runs on success and on every failure.
            connection.disconnect()
        }
    }
}
