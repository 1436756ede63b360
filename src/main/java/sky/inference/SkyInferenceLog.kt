/*
 * Reports server sky inference progress: step timings go to the log, while errors and total time
 * go to Analytics as events with a single string parameter.
 */
package sky.inference

import core.Analytics
import core.Log
import okhttp3.Response
import text.Parsing

import java.util.HashMap

object SkyInferenceLog {
    fun logStep(step: String, msec: Long) {
        Log.info("server_sky_inference: $step $msec ms")
    }

    fun logResponse(response: Response) {
        val processingTime = response.header("X-Task-Processing-Time")
        if (processingTime != null) {
            // If the header is missing or Parsing.parseLong yields null, no step is logged.
            Parsing.parseLong(processingTime)?.let { msec -> logStep("inference", msec) }
        }
    }

    fun logError(cause: String) {
        val map = HashMap<String, String>()
        map["cause"] = cause
        Analytics.logEvent("server_sky_inference_error", map)
    }

    fun logTotalTime(totalTime: Long) {
        val map = HashMap<String, String>()
        map["time_msec"] = totalTime.toString()
        Analytics.logEvent("server_sky_inference_time", map)
    }

}
