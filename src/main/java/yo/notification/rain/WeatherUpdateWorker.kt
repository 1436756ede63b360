/*
 * Rain notification version of the weather update step. It takes the location from the rain
 * notification controller and allows the load only inside a check window, outside silence time and
 * when remote config permits. It also records whether an update is still pending: onWorkStart sets
 * the flag, onWorkFinished keeps it only for a retry, and the chained rain NotificationWorker
 * clears it after its check. The companion enqueues and cancels the "rain_check" chain.
 */
package yo.notification.rain

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import core.DebugFlags
import app.system.AppLog
import assertion.Assert
import com.google.common.util.concurrent.ListenableFuture
import futures.FutureUtil
import host.Host
import options.NotificationOptions
import androidx.work.WorkManager
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.notification.AbstractWeatherUpdateWorker

class WeatherUpdateWorker(appContext: Context, workerParams: WorkerParameters) :
    AbstractWeatherUpdateWorker("RainCheckWeatherUpdateWorker", appContext, workerParams) {
    private val controller = Host.getInstance().rainNotificationController
    private var remoteConfig: YoRemoteConfig = YoModel.remoteConfig

    override fun onWorkStart() {
        AppLog.d("RainCheckWeatherUpdateWorker", "doOnStartWork")
        // Marked pending before any load starts, so the flag stays set until onWorkFinished or the
        // chained check clears it.
        controller.setWeatherUpdatePending(true)
        setLocation(controller.getLocation())
    }

    override fun onWorkFinished(future: ListenableFuture<Result>) {
        val cancelled = future.isCancelled()
        // A cancelled future, which includes a refused check, yields null here and so clears the
        // flag below.
        val result: Result? = if (cancelled) null else FutureUtil.getResult(future)
        AppLog.i("RainCheckWeatherUpdateWorker", "onFinished: cancelled=" + cancelled + ", result=" + result)
        // Only a retry keeps the flag, since WorkManager will run this worker again; a success
        // also clears it here, before the NotificationWorker step runs.
        controller.setWeatherUpdatePending(result == Result.retry())
        if (result == Result.retry()) {
            return
        }
        if (result == null) {
            return
        }

        // Only a failure result reaches the controller's failure hook; a success needs nothing
        // more here.
        if (result == Result.failure()) {
            controller.onWeatherUpdateFailed()
        }
    }

    override fun shouldCheckWeather(): Boolean {
        return isWeatherCheckAllowed()
    }

    private fun isWeatherCheckAllowed(): Boolean {
        // With DebugFlags.debug set, enabled is false and the method returns false.
        val enabled = NotificationOptions.rain.isEnabled() && !DebugFlags.debug
        Assert.isTrue(enabled, "Ouch!")
        // Example: with rain on, the first check time reached, no silence time and
        // "rain_notification_checks_weather" true, the result is true. The same case in silence
        // time gives false, so the base class cancels the future.
        val isTimeForCheck = controller.isTimeForFirstCheck() || controller.isTimeForSecondCheck()
        if (enabled && isTimeForCheck) {
            val isSilenceTime = controller.isSilenceTime()
            if (isSilenceTime) {
                AppLog.i("RainCheckWeatherUpdateWorker", "checkWeather: isSilenceTime=" + isSilenceTime + ". Cancelling ...")
                return false
            }
            val weatherRequestsAllowed = remoteConfig.getBoolean("rain_notification_checks_weather")
            if (!weatherRequestsAllowed) {
                AppLog.i("RainCheckWeatherUpdateWorker", "checkWeather: weatherRequestsAllowed=false. Cancelling ...")
                return false
            }
            return true
        }
        AppLog.i("RainCheckWeatherUpdateWorker", "checkWeather: enabled=" + enabled + ", isTimeForCheck=" + isTimeForCheck + ". Cancelling ...")
        return false

    }

    companion object {
        /**
         * While rain notifications are on, schedules the next rain check (see
         * RainNotificationController.getDelayToNextCheck): this worker loads the weather, then a
         * NotificationWorker checks it, as one unique chain "rain_check". At the start a chain
         * already waiting is kept; [afterCheck], from the check itself, the next chain follows the
         * running one.
         */
        @JvmStatic
        @JvmOverloads
        fun schedule(context: Context, afterCheck: Boolean = false) {
            // With rain notifications off nothing is enqueued, and an already enqueued chain is
            // left as it is.
            if (!NotificationOptions.rain.isEnabled()) return
            val delay = Host.getInstance().rainNotificationController.getDelayToNextCheck(afterCheck)
            scheduleChain(context, "rain_check", delay, afterCheck, WeatherUpdateWorker::class.java, NotificationWorker::class.java)
        }

        @JvmStatic
        fun cancel(context: Context) {
            AppLog.i("RainCheckWeatherUpdateWorker", "cancel")
            // Cancelling the unique name stops the whole chain, both the update step and the check
            // step.
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork("rain_check")
        }
    }
}
