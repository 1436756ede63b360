package yo.notification.temperatureleap

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.system.AppLog
import com.google.common.util.concurrent.ListenableFuture
import futures.FutureUtil
import host.Host
import yo.notification.AbstractWeatherUpdateWorker

class WeatherUpdateWorker(appContext: Context, workerParams: WorkerParameters) :
    AbstractWeatherUpdateWorker(logTag, appContext, workerParams) {
    private val controller = Host.geti().widgetUpdater

    override fun onWorkStart() {
        AppLog.d(logTag, "doOnStartWork")
        val location = controller.getLocation()
        setLocation(location)
    }

    /**
     * Success and retry end quietly. A cancelled future, including one skipped because
     * isWeatherCheckNeeded() returned false, reports a failure like any other result.
     */
    override fun onWorkFinished(future: ListenableFuture<Result>) {
        val cancelled = future.isCancelled()
        val result: Result? = if (cancelled) null else FutureUtil.getResult(future)
        AppLog.i(logTag, "onFinished: cancelled=" + cancelled + ", result=" + result)
        if (result == Result.retry()) {
            return
        }
        if (result == Result.success()) {
            return
        }

        // failed or cancelled
        controller.onWeatherUpdateFailed()
    }

    override fun shouldCheckWeather(): Boolean {
        return controller.isWeatherCheckNeeded()
    }

    companion object {
        /**
         * A companion constant, so the tag can be passed to the superclass constructor.
         */
        private const val logTag = "TemperatureLeapCheckWeatherUpdateWorker"
    }
}
