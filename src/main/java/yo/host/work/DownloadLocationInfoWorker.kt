/*
 * Downloads server location info for a resolved location id in the background once the host model
 * is ready, and turns the download outcome into the worker's Result. startWork stores the
 * completer and queues onHostReady as a model task. onHostReady starts a LocationInfoDownloadTask
 * whose finish listener hands off to handleTaskFinished, which waits for Host.runAfterWork before
 * resolving. Unique work is keyed by the resolved id with KEEP, so enqueueing the same id again
 * while one is pending or running is ignored.
 */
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
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.system.AppLog
import com.google.common.util.concurrent.ListenableFuture
import host.Host
import core.MpRunnable
import core.ThreadHub
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import java.util.concurrent.TimeUnit

class DownloadLocationInfoWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {

    lateinit var completer: Completer<Result>
    private val params = params
    var currentTask: Task? = null

    fun onHostReady() {
        val data = params.inputData
        // A missing resolvedId or clientItem throws inside the model task, and the completer is
        // never set by this code.
        val resolvedId = data.getString("resolvedId") ?: error("Required value was null.")
        val clientItem = data.getString("clientItem")
        if (clientItem == null) error("clientItem missing")
        val task = LocationInfoDownloadTask(ServerLocationInfoRequest(resolvedId).apply {
            isBackground = Host.getInstance().scheduler.isBackground
            // The stored clientItem gets a "_w" suffix before it goes to the server request.
            this.clientItem = "${clientItem}_w"
        })
        // Kept so onStopped can cancel the download.
        currentTask = task
        task.name += ", from DownloadLocationInfoWorker"
        task.onFinishSignal.add(object : EventListener<Event?>{
            override fun onEvent(e: Event?) {
                AppLog.info("DownloadLocationInfoWorker.onFinish(), request=${task.request}")
                task.error?.let {
                   AppLog.info("error=$it")
                }
                task.onFinishSignal.remove(this)
                // A cancelled download skips handleTaskFinished, so this listener does not resolve
                // the completer.
                if (task.isCancelled) return
                handleTaskFinished(task)
            }
        })
        AppLog.info("DownloadLocationInfoWorker.onHostReady(), before task.start(), request=${task.request}")
        task.start()
    }

    override fun onStopped() {
        AppLog.info("DownloadLocationInfoWorker.onStopped()")
        ThreadHub.getMainThread().post {
            currentTask?.let {
                if (it.isRunning) it.cancel()
                currentTask = null
            }
        }
    }

    /**
     * Unlike the geo worker, a download error ends the work with failure, not retry.
     */
    private fun handleTaskFinished(task: Task) {
        AppLog.info("DownloadLocationInfoWorker.taskFinished(), Waiting for Host to finish work")
        Host.getInstance().runAfterWork {
            AppLog.info("DownloadLocationInfoWorker, Host.onWorkFinished()")
            if (task.isCancelled) {
                completer.setCancelled()
                return@runAfterWork
            }
            if (task.error != null) {
                completer.set(Result.failure())
                return@runAfterWork
            }

            AppLog.info("DownloadLocationInfoWorker, finish, success")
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
        @JvmStatic
        fun enqueueDownload(resolvedId: String, clientItem: String) {
            AppLog.info("download(), resolvedId=$resolvedId")
            val workManager = WorkManager.getInstance(Host.getInstance().context)
            val data = Data.Builder()
                    .putString("resolvedId", resolvedId)
                    .putString("clientItem", clientItem)
                    .build()
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            val request = OneTimeWorkRequest.Builder(DownloadLocationInfoWorker::class.java)
                    .setInputData(data)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5000, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .build()
            // The resolved id itself is the unique work name, so different ids queue independently
            // and a repeat of the same id keeps the existing request.
            workManager.enqueueUniqueWork(resolvedId, ExistingWorkPolicy.KEEP, request)
        }
    }

}
