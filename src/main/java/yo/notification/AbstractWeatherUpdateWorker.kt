/*
 * Runs a WorkManager job that loads the current weather and the forecast for one location, and
 * enqueues such jobs as unique chains followed by a check worker. startWork calls the subclass
 * hook onWorkStart, which is expected to call setLocation. It then builds a future whose completer
 * is stored and used on the host's model thread by checkWeather, and FinishListener completes that
 * future from the load result. When the future completes, onFutureDone runs on the main thread,
 * stops any unfinished load and hands the future to onWorkFinished.
 */
package yo.notification

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.system.AppLog
import assertion.Assert
import com.google.common.util.concurrent.ListenableFuture
import core.ModelRunnable
import host.Host
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.RsEvent
import rs.lib.mp.task.CompositeTask
import yo.host.worker.MainThreadExecutor
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherLoadTask
import java.util.concurrent.TimeUnit

abstract class AbstractWeatherUpdateWorker(
    myLogTag: String,
    appContext: Context,
    workerParams: WorkerParameters
) : ListenableWorker(appContext, workerParams) {
    private val logTag: String = myLogTag
    /**
     * Set only through setLocation, which subclasses call from onWorkStart; checkWeather reads it
     * later on the model thread.
     */
    private var location: Location? = null
    /**
     * Set when checkWeather starts a load and cleared only when onFutureDone cancels an unfinished
     * one; a task that finished normally stays here.
     */
    private var loadTask: CompositeTask? = null

    /**
     * Assigned on the model thread just before checkWeather runs; checkWeather and FinishListener
     * complete the future through it, so neither may run before the task posted by scheduleWork.
     */
    private lateinit var myCompleter: CallbackToFutureAdapter.Completer<Result>

    /**
     * Called by CallbackToFutureAdapter while the future is built; it posts to the host's model
     * thread so the completer and the weather load are handled there, and the returned value only
     * serves as the future's debug label.
     */
    private fun scheduleWork(worker: AbstractWeatherUpdateWorker, completer: CallbackToFutureAdapter.Completer<Result>): Any {
        val host = Host.getInstance()

        val task = object : ModelRunnable() {
            public override fun run() {
                worker.myCompleter = completer
                worker.checkWeather()
            }
        }

        return host.startModelTask(task)
    }

    /**
     * Should set the location through setLocation, because checkWeather cancels the work when it
     * is null.
     */
    protected abstract fun onWorkStart()

    /**
     * Returning false makes checkWeather cancel the future without loading anything.
     */
    protected open fun shouldCheckWeather(): Boolean {
        return true
    }

    private fun checkWeather() {
        AppLog.d(logTag, "checkWeather")

        // loaders did not finish on last schedule
        Assert.isNull(loadTask, "Ouch!")
        // A refused check cancels the future rather than setting a Result, so onWorkFinished sees
        // isCancelled and gets no Result.
        if (!shouldCheckWeather()) {
            myCompleter.setCancelled()
            return
        }

        Assert.notNull(location, "Location null")
        val location = location ?: run {
            // As a skipped check, so the future completes.
            myCompleter.setCancelled()
            return
        }

        val weather = location.weather
        val current = weather.current
        val forecast = weather.forecast
        // Both requests go into one CompositeTask, so FinishListener gets a single finish signal
        // for both loads and judges them through one isSuccess.
        val task = CompositeTask()
        run {
            val request = current.createRequest()
            // Passing false means the local cache is not ignored for this request.
            request.setIgnoreLocalCache(false)
            task.add(WeatherLoadTask(request), false, "successive")
        }
        run {
            val request = forecast.createRequest()
            request.setIgnoreLocalCache(false)
            task.add(WeatherLoadTask(request), false, "successive")
        }
        // Stored before start so that onFutureDone can cancel the load if the future completes
        // first, for example when WorkManager stops the work.
        loadTask = task
        task.onFinishSignal.add(FinishListener(task, this))
        task.start()
    }

    override fun startWork(): ListenableFuture<Result> {
        onWorkStart()
        val data = getInputData()
        // A missing "reason" input is logged as "Unknown".
        val reason: String? = if (data.getString("reason") != null) data.getString("reason") else "Unknown"
        AppLog.w(logTag, "startWork: reason=%s", reason)
        val worker = this
        val future: ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer ->
            scheduleWork(worker, completer)
        }
        // Runs on the main thread once the future is set or cancelled, whichever path completed
        // it.
        future.addListener({ onFutureDone(future) }, MainThreadExecutor.instance)
        return future
    }

    private fun onFutureDone(future: ListenableFuture<Result>) {
        val task = loadTask
        // A task that finished on its own needs no cleanup. Otherwise the future ended first, so
        // the finish listeners are removed before cancel, keeping FinishListener from acting on an
        // already completed future, and the field is cleared.
        if (task == null || task.isFinished) {
            onWorkFinished(future)
        } else {
            task.onFinishSignal.removeAll()
            task.cancel()
            loadTask = null
            onWorkFinished(future)
        }
    }

    protected abstract fun onWorkFinished(future: ListenableFuture<Result>)

    protected fun setLocation(location: Location?) {
        this.location = location
    }

    /**
     * Maps the load outcome to the work result: success stays success, and anything else asks
     * WorkManager to retry this worker under its backoff, which holds back the chained check
     * worker.
     */
    class FinishListener(
        private val task: CompositeTask,
        private val worker: AbstractWeatherUpdateWorker
    ) : EventListener<RsEvent> {
        public override fun onEvent(event: RsEvent?) {
            var result = Result.success()
            if (!task.isSuccess) {
                result = Result.retry()
            }
            worker.myCompleter.set(result)
        }
    }

    companion object {
        /**
         * Enqueues the unique chain [name]: [update] after [delay] ms once the network is up, then
         * [check]. At the start a chain already waiting is kept; [afterCheck], from the check
         * itself, the next chain follows the running one.
         */
        fun scheduleChain(context: Context, name: String, delay: Long, afterCheck: Boolean,
                          update: Class<out ListenableWorker>, check: Class<out ListenableWorker>) {
            // Only the update step needs a network; the check step has no constraints and runs as
            // soon as the update succeeds.
            val updateWork = OneTimeWorkRequest.Builder(update)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            val checkWork = OneTimeWorkRequest.Builder(check).build()
            // KEEP leaves an enqueued or running chain of this name untouched and drops the new
            // one. APPEND_OR_REPLACE puts the new chain after the existing one, or replaces it if
            // that one failed or was cancelled.
            val policy = if (afterCheck) ExistingWorkPolicy.APPEND_OR_REPLACE else ExistingWorkPolicy.KEEP
            WorkManager.getInstance(context).beginUniqueWork(name, policy, updateWork).then(checkWork).enqueue()
        }
    }
}
