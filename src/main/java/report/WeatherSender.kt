package report

import core.ThreadHub
import http.HttpClients
import java.io.IOException
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import yo.lib.mp.model.server.YoServer

/**
 * Sends a user's weather report to the main server: a POST of its parameters as a form to
 * /api/report_weather. The callback gets, on the main thread, whether the server took it; a
 * cancelled send calls it no more.
 */
class WeatherSender {
    /**
     * Read when an answer arrives, so a callback set after send still gets it.
     */
    private var callback: ((Boolean) -> Unit)? = null

    fun setCallback(callback: (Boolean) -> Unit) {
        this.callback = callback
    }

    fun send(params: Map<String, String>): Call {
        val form = FormBody.Builder()
        params.forEach { (key, value) -> form.add(key, value) }
        val request = Request.Builder().url(YoServer.url + "/api/report_weather").post(form.build()).build()
        val call = Call(HttpClients.get().newCall(request))
        call.okCall.enqueue(object : Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) = finish(call, false)

            // use closes the body. Any status outside 2xx counts as a failed send.
            override fun onResponse(call: okhttp3.Call, response: Response) = response.use { finish(call, it.isSuccessful) }
        })
        return call
    }

    private fun finish(call: okhttp3.Call, isSuccess: Boolean) {
        ThreadHub.getMainThread().post {
            // Checked on the main thread, so a cancel made there before this runs stops the
            // callback.
            if (!call.isCanceled()) callback?.invoke(isSuccess)
        }
    }

    /**
     * A send under way.
     */
    class Call(internal val okCall: okhttp3.Call) {
        fun cancel() {
            okCall.cancel()
        }
    }
}
