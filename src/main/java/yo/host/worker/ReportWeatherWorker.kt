/*
 * Sends one user weather report to the server as a one-time WorkManager job. enqueueWork stores
 * ReportData as input under a single unique name, replacing any pending report. startWork moves
 * onto the host's model task, where SendRunnable cancels reports older than their holdFor window
 * and otherwise calls sendWeatherData. That method turns the input entries into string parameters,
 * adds the server parameters and client id, and resolves the shared completer from WeatherSender's
 * callback. A listener on the future cancels the in-flight send when the work is cancelled.
 */
package yo.host.worker

import android.content.Context
import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import core.MpRunnable
import core.DebugFlags
import host.Host
import app.system.Logger
import network.InternetAccessLock
import report.WeatherSender
import time.TimeUtil
import weather.ReportData
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.server.YoServer
import java.util.concurrent.TimeUnit

class ReportWeatherWorker(context: Context, parameters: WorkerParameters) : ListenableWorker(context, parameters) {
    /**
     * Set inside startWork's model task before SendRunnable runs; sendWeatherData resolves the
     * future through it.
     */
    private lateinit var myCompleter: CallbackToFutureAdapter.Completer<Result>
    /**
     * Written on the send path and read by the future listener on the main thread, hence volatile.
     */
    @Volatile
    private var sendHandle: WeatherSender.Call? = null


    /**
     * The keys lat and lon are formatted through LocationManager and utc_observed becomes GMT time
     * plus Z; other values are formatted by type, a null coordinate result becomes an empty
     * string, and types other than Double, Int, Float or String throw.
     */
    private fun formatParam(key: String, value: Any): String {
        val locationManager = LocationManager
        when (key) {
            "lat" -> {
                return locationManager.formatLatitudeOrNull(value as Double) ?: ""
            }
            "lon" -> {
                return locationManager.formatLongitudeOrNull(value as Double) ?: ""
            }
            "utc_observed" -> {
                return TimeUtil.formatGmt((value as Long)) + "Z"
            }
        }
        when (value) {
            is Double -> {
                return locationManager.formatEarthCoordinateOrNull(value) ?: ""
            }
            is Int -> {
                return value.toString()
            }
            is Float -> {
                return value.toString()
            }
            is String -> {
                return value
            }
            else -> throw IllegalArgumentException("Unexpected parameter $key")
        }
    }

    private fun sendWeatherData(inputData: Data) {
        Logger.info("ReportWeatherWorker", "send: gmt=" + TimeUtil.formatGmt(ReportData.fromData(inputData).getGmt()))

        // Drop missing and NaN values and the internal "holdFor" entry
        val map = inputData.keyValueMap.filter { entry ->
            val value = entry.value
            value != null &&
                !(value is Float && value.isNaN()) &&
                !(value is Double && value.isNaN()) &&
                entry.key != "holdFor"
        }

        // Values are non-null after the filter, so the !! cannot fail.
        val formattedParams = map.entries.associate { it.key to formatParam(it.key, it.value!!) }
        val requestParams = formattedParams.toMutableMap()
        val serverParams = YoServer.params
        // Server parameters override report entries of the same name, and a null server value is
        // sent as the text null.
        for (key in serverParams.keys) {
            var value = serverParams.get(key)
            if (value == null) {
                value = "null"
            }
            requestParams[key] = value
        }
        // cid is set last, so it replaces any report or server entry of that name.
        requestParams.put("cid", YoServer.clientId)
        // With internet access locked the work fails outright instead of retrying, so WorkManager
        // will not run it again.
        if (InternetAccessLock.isLocked()) {
            Logger.info("ReportWeatherWorker", "send: InternetAccessLock")
            myCompleter.set(Result.failure())
            return
        }

        val sender = WeatherSender()
        sender.setCallback { isSuccess: Boolean ->
            if (DebugFlags.enabled) {
                val message = "User weather send success=$isSuccess"
                Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
            }
            // A failed send asks for a retry, spaced by the 5-minute exponential backoff set in
            // enqueueWork.
            val result = if (isSuccess) Result.success() else Result.retry()
            myCompleter.set(result)
        }
        // The handle lets the future listener cancel the request if the work is cancelled.
        sendHandle = sender.send(requestParams)
    }


    override fun startWork(): ListenableFuture<Result> {
        Logger.info("ReportWeatherWorker", "startWork:")
        val worker = this
        val future = CallbackToFutureAdapter.getFuture(object : CallbackToFutureAdapter.Resolver<Result> {
            override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Result>): Any? {
                // The outer model task records the completer and the inner SendRunnable does the
                // send, so the completer is set before the send path reads it.
                return Host.getInstance().startModelTask(object : MpRunnable {
                    override fun run() {
                        worker.myCompleter = completer
                        Host.getInstance().startModelTask(SendRunnable(worker, completer))
                    }
                })
            }
        })
        // Runs on the main thread once the future completes; only cancellation triggers cleanup of
        // the pending send.
        future.addListener(Runnable {
            if (future.isCancelled) {
                if (worker.sendHandle != null) {
                    worker.sendHandle!!.cancel()
                    worker.sendHandle = null
                }
            }
            if (future.isDone) {
                Logger.info("ReportWeatherWorker", "done")
            }
        }, MainThreadExecutor.instance)
        return future
    }

    class SendRunnable(private val worker: ReportWeatherWorker, private val completer: CallbackToFutureAdapter.Completer<Result>) : MpRunnable {
        override fun run() {
            val reportData = ReportData.fromData(worker.getInputData())
            // Age of the report in milliseconds, e.g. gmt 10:00:00 with now 10:30:00 gives
            // 1,800,000; beyond holdFor the work is cancelled rather than sent.
            val diff = TimeUtil.now() - reportData.getGmt()
            if (diff > reportData.getHoldFor()) {
                Logger.info("ReportWeatherWorker", "skipping work because data is too old - $diff ms")
                completer.setCancelled()
                return
            }
            worker.sendWeatherData(worker.getInputData())
        }
    }

    companion object Companion {
        fun enqueueWork(context: Context, data: ReportData) {
            Logger.info("ReportWeatherWorker", "enqueue")
            val workManager = WorkManager.getInstance(context)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val inputData = data.toData()
            // Starts about 1 s after enqueue once a network is connected; retries back off
            // exponentially from 5 minutes.
            val work = OneTimeWorkRequest.Builder(ReportWeatherWorker::class.java)
                .setInitialDelay(1L, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5L, TimeUnit.MINUTES)
                .build()
            // REPLACE cancels any pending report, so only the newest ReportData is sent.
            workManager.enqueueUniqueWork("SendWeatherWorker", ExistingWorkPolicy.REPLACE, work)
        }


        /**
         * Cancels the pending or running report by its unique name; for a running worker the
         * future listener then cancels the send.
         */
        fun cancelWork(context: Context) {
            Logger.info("ReportWeatherWorker", "cancel")
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork("SendWeatherWorker")
        }
    }
}
