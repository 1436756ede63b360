package yo.host.work

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.system.AppLog
import com.google.common.util.concurrent.ListenableFuture
import host.Host
import core.CrashReporter
import core.Log
import core.MpRunnable
import core.ThreadHub
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.CompletableTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.WeatherCacheRecord
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * Runs a reverse-geocode download for the coordinates in its input data and then, when the info
 * arrives, refreshes the home weather kinds selected by the splash loader. The future handed to
 * WorkManager completes only after the host reports its own work finished.
 */
class DownloadGeoLocationInfoWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {

    lateinit var completer: Completer<Result>
    private val params = params
    var currentTask: CompositeTask? = null

    /**
     * Called once the host model is up. Work stopped while waiting for the model is skipped, and
     * the completer is then left to WorkManager's cancellation.
     */
    fun onHostReady() {
        if (isStopped) {
            Log.d("onHostReady(), worker already stopped, skipped")
            return
        }
        val data = params.inputData
        val lat = data.getDouble("latitude", Double.NaN)
        val lon = data.getDouble("longitude", Double.NaN)
        val altitude = data.getDouble("altitude", Double.NaN)
        val accuracy = data.getFloat("accuracy", Float.NaN)
        val clientItem = data.getString("clientItem")
        // Altitude and accuracy may stay NaN, but a request cannot be built without both
        // coordinates, so missing ones abort the work here.
        if (lat.isNaN() || lon.isNaN()) {
            AppLog.info("lat or lon is wrong, lat=$lat, lon=$lon")
            completer.set(Result.failure())
            return
        }
        val locationManager = Host.getInstance().model.locationManager
        val serverRequest = ServerLocationInfoRequest(lat.toFloat(), lon.toFloat())
        serverRequest.isBackground = Host.getInstance().scheduler.isBackground
        serverRequest.clientItem = clientItem
        // A missing clientItem is only reported; the download still runs with a null clientItem.
        if (clientItem == null) CrashReporter.report(IllegalStateException("clientItem missing"))
        val task = LocationInfoDownloadTask(serverRequest)

        // The composite is kept in currentTask so onStopped can cancel the download together with
        // any weather tasks added later. Its finish callback, not the download's, decides the work
        // result.
        val compositeTask = CompositeTask().also { composite ->
            currentTask = composite
            composite.onFinishCallbackFun = { handleTaskFinished(composite) }
        }
        compositeTask.add(task)

        task.name += ", from DownloadGeoLocationInfoWorker"
        task.onFinishCallback = Task.FinishListener {
            AppLog.info("DownloadGeoLocationInfoWorker.onFinish(), request=${task.request}")
            task.error?.let{
                AppLog.info("error=$it")
            }

            // A cancelled download adds no weather tasks; the composite's finish then resolves the
            // completer as cancelled.
            if (task.isCancelled) return@FinishListener

            // A successful download must carry info; a failed one yields null and no weather
            // refresh.
            val info =
                if (task.isSuccess) task.info ?: error("Required value was null.")
                else null
            if (info != null) {
                locationManager.geoLocationMonitor.locationInfoKnown(
                    lat,
                    lon,
                    altitude,
                    accuracy,
                    info
                )

                // add weather search tasks
                val weatherTask = CompositeTask().apply {
                    name = "geojob.compositeTask.weather"
                }

                val splashLoader = Host.getInstance().splashLoader

                if (splashLoader.isCurrent) {
                    weatherTask.add(startLocationSearch("current"))
                }
                if (splashLoader.isForecast) {
                    weatherTask.add(startLocationSearch("forecast"))
                }

                // Added while the composite is still running, so it finishes only after these
                // weather tasks do.
                compositeTask.add(weatherTask)
            }
        }

        AppLog.info("DownloadGeoLocationInfoWorker.onStartJob(), before task.start()")
        compositeTask.start()
    }

    /**
     * Returns an already started task that is done when a fresh cached record exists, when the
     * same home weather is already loading elsewhere, or when a new load finishes. Load errors are
     * only logged, so weather never fails the work.
     */
    private fun startLocationSearch(weatherId: String): CompletableTask {
        val result = CompletableTask()
        result.start()
        val locationManager = Host.getInstance().model.locationManager
        locationManager.findBestTransientWeatherRecord(false, weatherId, object: WeatherCacheRecord.Callback {
            override fun run(weatherRecord: WeatherCacheRecord?) {
                if (LocationManager.TRACE_RECENT_WEATHER_SEARCH) {
                    val recordInfo = if (weatherRecord != null) "updated=${weatherRecord.isUpdated}, location=${weatherRecord.locationId}" else "null"
                    AppLog.info("DownloadGeoLocationWorker, findUpdatedWeather, callback(), request=${weatherId}, record: $recordInfo")
                    AppLog.info("request=$weatherId, good weather record not found, instantly update weather")
                }
                if (weatherRecord != null && weatherRecord.isUpdated) {
                    // Once cancelled, done() is not called, leaving the task finished by its
                    // cancellation.
                    if (result.isCancelled) return
                    result.done()
                    return
                }
                val request = locationManager.createWeatherRequest("#home", weatherId)
                request.background = true
                request.clientItem = "geoJob_s"
                // Avoids starting a duplicate load for the same location, kind and provider; that
                // load is not awaited.
                if (WeatherManager.isLoading("#home", weatherId, request.providerId)) {
                    result.done()
                    return
                }
                val task = WeatherLoadTask(request)
                task.name += ", from DownloadGeoLocationInfoWorker"
                task.onFinishSignal.add(object : EventListener<Event?>{
                    override fun onEvent(e: Event?) {
                        AppLog.info("DownloadGeoLocationInfoWorker.onWeatherTaskFinish(), request=${task.getRequest()}")
                        task.error?.let {
                            AppLog.info("error=$it")
                        }

                        task.onFinishSignal.remove(this)
                        // The result may already have finished through cancellation, so done() is
                        // guarded.
                        if (!result.isFinished) result.done()
                    }
                })
                task.start()
            }
        })
        return result
    }

    /**
     * Cancellation is moved to the main thread where the tasks are started; the completer is then
     * resolved by the finish callback, if the composite reports it.
     */
    override fun onStopped() {
        AppLog.info("DownloadGeoLocationInfoWorker.onStopped()")
        ThreadHub.getMainThread().post {
            currentTask?.let {
                if (it.isRunning) it.cancel()
                currentTask = null
            }

        }
    }

    private fun handleTaskFinished(task: Task) {
        AppLog.info("DownloadGeoLocationInfoWorker.taskFinished(), Waiting for Host to finish work")
        // The completer is resolved only after the host finishes its pending work, so the process
        // is not released mid-write.
        Host.getInstance().runAfterWork {
            AppLog.info("DownloadGeoLocationInfoWorker, Host.onWorkFinished()")
            if (task.isCancelled) {
                completer.setCancelled()
                return@runAfterWork
            }
            if (task.error != null) {
                completer.set(Result.retry())
                return@runAfterWork
            }
            AppLog.info("DownloadGeoLocationInfoWorker, finish, success")
            completer.set(Result.success())
        }
    }

    override fun startWork(): ListenableFuture<Result> {
        // the work itself starts once the host model is ready
        return CallbackToFutureAdapter.getFuture { completer: Completer<Result> ->
            AppLog.info("DownloadGeoLocationInfoWorker.startWork()")
            this.completer = completer
            Host.getInstance().startModelTask(object : MpRunnable {
                override fun run() {
                    onHostReady()
                }
            })
        }
    }


    companion object {
        /**
         * Any pending or running download is replaced, so only the latest position is resolved.
         * Failed runs retry with exponential backoff starting at 5000 ms (5 s, 10 s, 20 s...) and
         * only while a network is connected.
         */
        fun enqueueDownload(lat: Double, lon: Double, altitude: Double, accuracy: Float, clientItem: String?) {
            Log.d("BackgroundLocationInfoDownloader.download(), scheduling...")
            val workManager = WorkManager.getInstance(Host.getInstance().context)
            val data = Data.Builder()
                .putDouble("latitude", lat)
                .putDouble("longitude", lon)
                .putDouble("altitude", altitude)
                .putFloat("accuracy", accuracy)
                .putString("clientItem", clientItem)
                .build()
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = OneTimeWorkRequest.Builder(DownloadGeoLocationInfoWorker::class.java)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5000, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build()
            workManager.enqueueUniqueWork("download-geo-location-info", ExistingWorkPolicy.REPLACE, request)
        }

        /**
         * Blocks the calling thread until WorkManager answers. Only the first entry is checked,
         * which holds because REPLACE keeps one request per name; lookup failures are reported and
         * read as not pending.
         */
        fun isDownloadPending(): Boolean {
            val result = WorkManager.getInstance(Host.getInstance().context).getWorkInfosForUniqueWork("download-geo-location-info")
            try {
                val list = result.get()
                if (list.size == 0) return false
                val state = list[0].state
                return state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING
            } catch (e: ExecutionException) {
                CrashReporter.report(e)
            } catch (e: InterruptedException) {
                CrashReporter.report(e)
            }
            return false
        }

        fun cancel() {
            WorkManager.getInstance(Host.getInstance().context).cancelUniqueWork("download-geo-location-info")
        }
    }

}
