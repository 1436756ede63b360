package yo.host.work

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import core.MpRunnable
import core.ThreadHub
import device.MemoryInfo
import host.Host
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import text.TextUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.WeatherCacheRecord
import java.util.concurrent.TimeUnit

class WeatherDownloadWorker(appContext: Context, private val params: WorkerParameters) : ListenableWorker(appContext, params) {
    private var loadTask: Task? = null
    lateinit var completer: CallbackToFutureAdapter.Completer<Result>

    private fun startLoad(locationId: String, requestId: String, clientItem: String) {
        val location = Host.getInstance().model.locationManager.createWeatherRequest(locationId, requestId)
        // An identical load for this location, request and provider is already running, so this
        // run reports success instead of starting a second download.
        if (WeatherManager.isLoading(locationId, requestId, location.providerId)) {
            completer.set(Result.success())
            return
        }
        location.background = Host.getInstance().scheduler.isBackground
        location.clientItem = clientItem + "_w"

        val record = WeatherManager.getCache().getRecord(location, false)

        var providerId = location.providerId
        // Without an explicit provider, the cached record's provider decides whether the
        // background limit applies.
        if (providerId == null && record != null) {
            providerId = record.providerId
        }

        // The extra delay from remote config applies only when this provider is limited in the
        // background and the job runs while the app is not in the foreground.
        if (YoModel.remoteConfig.isProviderLimitedInBackground(providerId) && Host.getInstance().isReady) {
            val isJobInForeground = MemoryInfo.isInForeground(applicationContext)
            if (!isJobInForeground) {
                location.downloadDelay = YoModel.remoteConfig.getLong("limit_background_weather_delay_ms")
            }
        }
        val task = WeatherLoadTask(location)
        loadTask = task

        task.name = task.name + ", from WeatherJobService"
        // The listener keeps the task and the worker, and removes itself on the first finish
        // event.
        task.onFinishSignal.add(WeatherFinishListener(task, this))
        task.start()
    }

    /**
     * The completer is set inside runAfterWork. A load error gives retry, so WorkManager
     * reschedules using the exponential backoff set at enqueue.
     */
    private fun reportResult(task: Task) {
        Host.getInstance().runAfterWork {
            if (task.isCancelled) {
                completer.setCancelled()
            } else {
                if (task.error != null) {
                    completer.set(Result.retry())
                } else {
                    completer.set(Result.success())
                }
            }
        }
    }

    fun loadWeatherIfNeeded() {
        val inputData = params.inputData
        // The cast throws if the key is absent. enqueueWeatherWork always writes all three keys.
        val locationId: String = inputData.getString("locationId") as String
        val locationInfo = LocationInfoCollection.getOrNull(locationId)
        // When the location is gone from the collection, the work is cancelled rather than
        // retried.
        if (locationInfo == null) {
            completer.setCancelled()
            return
        }

        val requestId = inputData.getString("requestId") as String
        val clientItem = inputData.getString("clientItem") as String
        val locationManager = Host.getInstance().model.locationManager
        val request = locationManager.createWeatherRequest(locationId, requestId)

        // A geolocated home location is resolved asynchronously. The callback either completes or
        // starts the load, so this method returns at once.
        if ("#home" == locationId && locationManager.isGeoLocationEnabled) {
            locationManager.findBestTransientWeatherRecord(true, requestId,
                object : WeatherCacheRecord.Callback {
                    override fun run(record: WeatherCacheRecord?) {
                        if (record != null && record.isUpdated()) {
                            completer.set(Result.success())
                        } else {
                            startLoad(locationId, requestId, clientItem)
                        }
                    }
                })
            return
        }

        val record = WeatherManager.getCache().getRecord(request, false)
        // A fresh cached record means no download is needed in this period.
        if (record != null && record.isUpdated()) {
            completer.set(Result.success())
            return
        }

        startLoad(locationId, requestId, clientItem)
    }

    fun getTask(): Task? {
        return loadTask
    }

    fun setTask(task: Task?) {
        loadTask = task
    }

    /**
     * Cancellation is posted to the thread controller, so it is ordered with the thread that set
     * loadTask.
     */
    override fun onStopped() {
        ThreadHub.getMainThread().post {
            val task = getTask()
            if (task == null) {
                return@post
            }
            if (task.isRunning) {
                task.cancel()
            }
            setTask(null)
        }
    }

    override fun startWork(): ListenableFuture<Result> {
        val worker = this
        return CallbackToFutureAdapter.getFuture(object : CallbackToFutureAdapter.Resolver<Result> {
            override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Result>): Any? {
                // The completer is stored before the model task is queued, since every path in
                // loadWeatherIfNeeded completes through it.
                worker.completer = completer
                return Host.getInstance().startModelTask(object : MpRunnable {
                    override fun run() {
                        worker.loadWeatherIfNeeded()
                    }
                })
            }
        })
    }

    class WeatherFinishListener(private val task: WeatherLoadTask, private val worker: WeatherDownloadWorker) : EventListener<Event> {
        override fun onEvent(event: Event) {
            task.onFinishSignal.remove(this)
            // Cancelled tasks are not reported here. onStopped has already cancelled them, and
            // WorkManager has stopped the work.
            if (task.isCancelled) {
                return
            }
            worker.reportResult(task)
        }
    }

    companion object Companion {
        fun uniqueWorkName(resolvedId: String, requestId: String): String {
            return "weather_download:$resolvedId/$requestId"
        }

        fun enqueueWeatherWork(resolvedId: String, requestId: String, clientItem: String) {
            // The id must not be empty after stripGn, and must not contain "#". Ids such as
            // "#home" have to be resolved before they are enqueued.
            require(!TextUtil.equal(LocationId.stripGn(resolvedId), "")) { "locationId is an empty string" }
            require(!resolvedId.contains("#"))
            val workManager = WorkManager.getInstance(Host.getInstance().context)
            val builder = Data.Builder()
            builder.putString("locationId", resolvedId)
                .putString("requestId", requestId)
                .putString("clientItem", clientItem)
            val data = builder.build()
            // The value is in minutes. For example, 60 becomes 3,600,000 ms, used as the repeat
            // interval.
            val initialDelay = YoModel.remoteConfig.getLong("job_controller_update_interval_minutes") * 60000L

            val workBuilder = PeriodicWorkRequest.Builder(
                WeatherDownloadWorker::class.java, initialDelay,
                TimeUnit.MILLISECONDS)
            workBuilder.setInputData(data).addTag("weather_download")
            val uniqueWorkName = uniqueWorkName(resolvedId, requestId)
            workBuilder.addTag(uniqueWorkName)
            workBuilder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1000L, TimeUnit.MILLISECONDS)
            workBuilder.setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            val request = workBuilder.build()
            // KEEP leaves an existing schedule for the same id and request untouched, so calling
            // this again does not reset its timing.
            workManager.enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
