/*
 * Runs the check step of the temperature leap chain: on the host's model thread it asks the widget
 * updater to check the temperature leap, then marks the work successful. startWork builds the
 * future, scheduleCheck posts the model task that stores the completer, and checkTemperature
 * completes it. Because of this order, checkTemperature must not run before myCompleter is
 * assigned.
 */
package yo.notification.temperatureleap

import android.content.Context
import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.system.AppLog
import com.google.common.util.concurrent.ListenableFuture
import core.DebugFlags
import core.ModelRunnable
import host.Host
import yo.host.worker.MainThreadExecutor

class NotificationWorker(appContext: Context, workerParams: WorkerParameters) :
    ListenableWorker(appContext, workerParams) {
    private lateinit var myCompleter: CallbackToFutureAdapter.Completer<Result>

    override fun startWork(): ListenableFuture<Result> {
        AppLog.i("temperatureleap.NotificationWorker", "startWork")
        val worker = this

        val future: ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer -> scheduleCheck(worker, completer) }
        future.addListener({ }, MainThreadExecutor.instance)
        return future
    }

    private fun checkTemperature() {
        // The work reports success once checkTemperatureLeap returns.
        Host.getInstance().widgetUpdater.checkTemperatureLeap()
        myCompleter.set(Result.success())
    }

    private fun scheduleCheck(worker: NotificationWorker, completer: CallbackToFutureAdapter.Completer<Result>): Any {
        val host = Host.getInstance()

        val task = object : ModelRunnable() {
            public override fun run() {
                worker.myCompleter = completer
                if (DebugFlags.showTemperatureCheckToast) {
                    Toast.makeText(worker.applicationContext, "Tomorrow temperature check ...", Toast.LENGTH_LONG).show()
                }
                worker.checkTemperature()
            }
        }

        // The value returned by startModelTask serves only as the future's debug label.
        return host.startModelTask(task)
    }
}
