package yo.notification.temperatureleap

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.system.AppLog
import com.google.common.util.concurrent.ListenableFuture
import futures.FutureUtil
import host.Host
import options.NotificationOptions
import yo.notification.AbstractWeatherUpdateWorker

class WeatherUpdateWorker(appContext: Context, workerParams: WorkerParameters) :
    AbstractWeatherUpdateWorker(logTag, appContext, workerParams) {
    private val controller = Host.getInstance().widgetUpdater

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

        /**
         * While the temperature notification is on, schedules the next check of tomorrow's
         * temperature (see WidgetUpdater.getDelayToNextCheck): this worker loads the weather, then
         * a NotificationWorker checks it, as one unique chain "temperature_leap_check". At the
         * start a chain already waiting is kept; [afterCheck], from the check itself, the next
         * chain follows the running one.
         */
        @JvmStatic
        @JvmOverloads
        fun schedule(context: Context, afterCheck: Boolean = false) {
            if (!NotificationOptions.temperature.isEnabled()) return
            val delay = Host.getInstance().widgetUpdater.getDelayToNextCheck(afterCheck)
            scheduleChain(context, "temperature_leap_check", delay, afterCheck, WeatherUpdateWorker::class.java, NotificationWorker::class.java)
        }
    }
}
