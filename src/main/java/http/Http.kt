package http

import core.ThreadHub
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import rs.lib.mp.task.Task

/**
 * Requests on the app's HTTP client, as tasks.
 */
object Http {
    /**
     * Set by HttpSetup.init at the start.
     */
    lateinit var client: Client

    class Client(private val okHttp: OkHttpClient) {
        /**
         * A new task each call; it runs once started.
         */
        fun get(url: String) = HttpTask(okHttp, url, null)

        fun post(url: String, body: String) = HttpTask(okHttp, url, body)
    }
}

/**
 * One request, run on the worker thread: a GET, or a POST of a form body. A failed connection or
 * an HTTP error ends the task with an error; [response] is the body of a successful answer.
 */
class HttpTask(private val okHttp: OkHttpClient, val url: String, private val body: String?) : Task(ThreadHub.workerThread()) {
    /**
     * Set before the task runs; a name given twice keeps the last value.
     */
    var headers: Map<String, String> = emptyMap()
    var response: String? = null
        private set

    val text: String?
        get() = response

    override fun doRun() {
        val builder = Request.Builder().url(url)
        headers.forEach { (name, value) -> builder.header(name, value) }
        // A body makes the request a POST; without one it is a GET.
        if (body != null) {
            builder.post(body.toRequestBody("application/x-www-form-urlencoded".toMediaType()))
        }
        // The call blocks the worker thread; use closes the response even when an exception is
        // thrown.
        okHttp.newCall(builder.build()).execute().use {
            // Any status outside 2xx throws, which ends the task with an error and leaves response
            // null.
            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $url")
            // An answer without a body leaves response null.
            response = it.body?.string()
        }
    }
}
