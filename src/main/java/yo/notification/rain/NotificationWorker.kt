/*
 * Runs the check step of the "rain_check" chain: it asks the rain notification controller to check
 * the weather that was already loaded, then reports success.
 */
package yo.notification.rain

import android.content.Context
import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.system.AppLog
import com.google.common.util.concurrent.ListenableFuture
import core.DebugFlags
import host.Host

class NotificationWorker(appContext: Context, workerParams: WorkerParameters) : ListenableWorker(appContext, workerParams) {
    private val controller = Host.getInstance().rainNotificationController

    override fun startWork(): ListenableFuture<Result> {
        AppLog.i("RainCheckWorker", "startWork")
        if (DebugFlags.showRainCheckToast) {
            Toast.makeText(applicationContext, "Rain check ...", Toast.LENGTH_LONG).show()
        }

        val future: ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer ->
            runRainCheck(this, completer)
        }
        return future
    }

    companion object {
        /**
         * Runs synchronously inside CallbackToFutureAdapter.getFuture, on the thread that called
         * startWork, so the future is already set when startWork returns; the worker is returned
         * only as the future's debug label.
         */
        private fun runRainCheck(worker: NotificationWorker, completer: CallbackToFutureAdapter.Completer<Result>): Any {
            val controller = worker.controller
            controller.checkRain()

            completer.set(Result.success())
            // Clears the flag that WeatherUpdateWorker set in onWorkStart, only after checkRain
            // has run with it still set.
            controller.setWeatherUpdatePending(false)

            return worker
        }
    }
}
