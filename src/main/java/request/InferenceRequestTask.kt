package request

import core.ThreadHub
import http.HttpClients
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import server.ServerTaskParams
import server.ServerTaskResult
import sky.inference.SkyInferenceLog
import yo.lib.mp.model.server.YoServer

/**
 * One request to the sky inference server, run on the worker thread: it posts a prepared photo
 * (a JPEG) and reads back the sky mask the server computed for it, or, given the params of a
 * task the server already ran, reads that task's mask again. The mask is a PNG of the photo's
 * size, transparent where the sky is and opaque elsewhere. An HTTP error or a broken connection
 * ends the task with an error whose details say what went wrong.
 */
class InferenceRequestTask private constructor(private val photo: ByteArray?, private val params: ServerTaskParams?) :
    Task(ThreadHub.workerThread()) {
    constructor(photo: ByteArray) : this(photo, null)

    constructor(params: ServerTaskParams) : this(null, params)

    /**
     * The mask's PNG bytes; null unless the server answered one.
     */
    var mask: ByteArray? = null
        private set

    /**
     * The server's task that made [mask]; set with it.
     */
    lateinit var result: ServerTaskResult
        private set

    override fun doRun() {
        // Both kinds go to the same endpoint: a POST with the photo, or a GET naming the task.
        val url = "${YoServer.mlServerUrl}/api/sky_inference".toHttpUrl()
        val builder = Request.Builder()
        if (photo != null) {
            builder.url(url).post(photo.toRequestBody("image/jpeg".toMediaType()))
        } else {
            // The private constructors always pass exactly one of photo and params.
            builder.url(url.newBuilder().addQueryParameter("task", checkNotNull(params).taskId).build())
        }
        // The logged time covers the network round trip and reading the body.
        val startTime = ThreadHub.currentTimeMs()
        try {
            HttpClients.get().newCall(builder.build()).execute().use { response ->
                val body = response.body?.bytes()
                // A missing body is an error even with a success status.
                if (!response.isSuccessful || body == null) {
                    errorFinishThreadSafe(RsError("error", "Sky inference failed", "HTTP ${response.code} ${body?.decodeToString()}"))
                    return
                }
                SkyInferenceLog.logResponse(response)
                SkyInferenceLog.logTotalTime(ThreadHub.currentTimeMs() - startTime)
                // A success without this header is thrown as an IOException and caught below, so
                // the task ends with an error and mask stays null.
                result = ServerTaskResult(response.header(TASK_ID_HEADER) ?: throw IOException("No $TASK_ID_HEADER in the answer"))
                // Set after result, so a non-null mask means result is set.
                mask = body
            }
        } catch (e: IOException) {
            errorFinishThreadSafe(RsError("error", "Sky inference failed", e.toString()))
        }
    }

    private companion object {
        const val TASK_ID_HEADER = "X-Task-Id"
    }
}
