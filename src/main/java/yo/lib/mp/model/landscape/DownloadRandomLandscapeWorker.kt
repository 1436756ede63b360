/*
 * Runs as WorkManager work that gets a random landscape from the server, skips repeats, fetches
 * its manifest and queues downloads of its image files. startWork builds a CompositeTask that
 * waits for YoModel.loadTask and then asks the randomize script for an id. onVistaLandscapeIdReady
 * checks that id against the current landscape and the history, and may ask again.
 * onLandscapeShortIdKnown stores the id and downloads the manifest, which onManifestDownloadDone
 * parses; onManifestLoadDone then reports the landscape and enqueues the file downloads. Each step
 * adds its task to the shared compositeTask, and the finish of compositeTask decides whether the
 * work is cancelled, retried or successful.
 */
package yo.lib.mp.model.landscape

import android.content.Context
import android.net.Uri
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import core.AppContext
import core.BuildInfo
import core.CrashReporter
import core.Log
import core.ThreadHub
import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.jsonObject
import rs.lib.android.system.FileDownloadWorker
import rs.lib.mp.RsError
import rs.lib.mp.file.FileDownloadTask
import rs.lib.mp.file.FileSystem
import rs.lib.mp.file.LocalFile
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import yo.lib.mp.model.YoModel

class DownloadRandomLandscapeWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    /**
     * Created anew in each startWork, and every network and load step is added to it, so its
     * finish callback sees the outcome of the whole chain. onStopped checks isInitialized because
     * a stop can arrive before startWork has run.
     */
    lateinit var compositeTask: CompositeTask
    /**
     * Set in onLandscapeShortIdKnown; createLandsapeFileDownloadRequest and onManifestLoadDone
     * throw if they read it while it is still null.
     */
    private var landscapeShortId: String? = null
    /**
     * Counts the extra randomize requests made after a duplicate id; startWork resets it to 0.
     */
    private var randomizeVistaLandscapeAttemptCount = 0

    companion object {
        /**
         * Returns a builder rather than a built request, so callers can add settings. The work
         * runs only with a connected network, retries back off linearly from one hour, and the
         * input data is empty.
         */
        fun createRequestBuilder(): OneTimeWorkRequest.Builder {
            val data = Data.Builder().build()
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val builder = OneTimeWorkRequest.Builder(DownloadRandomLandscapeWorker::class.java)
            builder
                .setConstraints(constraints)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.HOURS);
            return builder
        }
    }

    /**
     * Builds a separate FileDownloadWorker request for one file of the landscape, saved under its
     * cache path. These requests run outside compositeTask, so their failures do not change this
     * worker's result.
     */
    private fun createLandsapeFileDownloadRequest(path: String): OneTimeWorkRequest {
        val landscapeId = landscapeShortId ?: throw java.lang.IllegalStateException("Required value was null.")
        val file = File(LandscapeServer.resolveCachePath(landscapeId))
        val url = LandscapeServer.resolvePhotoFileUrl(landscapeId, path)
        val builder = FileDownloadWorker.createRequestBuilder(url, file)
        builder.setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.HOURS);
        // In debug builds the second call replaces the one-hour back-off with 10 seconds, because
        // the last setBackoffCriteria call wins.
        if (BuildInfo.debug) {
            builder.setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS);
        }
        return builder.build()
    }

    /**
     * The manifest is fetched inside compositeTask, so a failed download becomes this worker's
     * error and leads to a retry. On success the saved file goes to onManifestDownloadDone.
     */
    private fun downloadManifest(shortId: String) {
        val url = LandscapeServer.resolvePhotoFileUrl(shortId, "landscape.ywlj")
        val file = LocalFile(LandscapeServer.resolveCachePath(shortId))
        val downloadTask = FileDownloadTask(url, file)
        downloadTask.onFinishCallback = Task.Callback {
            if (!downloadTask.isSuccess) return@Callback
            val localFile = downloadTask.resultFile ?: throw java.lang.IllegalStateException("Required value was null.")
            onManifestDownloadDone(localFile)
        }
        compositeTask.add(downloadTask)
    }

    private fun onLandscapeShortIdKnown(shortId: String) {
        Log.i("random-landscape onLandscapeShortIdKnown(), shortId=${shortId}")
        FileSystem.add(compositeTask)
        landscapeShortId = shortId
        downloadManifest(shortId)
    }

    internal fun onManifestDownloadDone(localFile: LocalFile) {
        // The loader is given the directory that holds the manifest, as a file URI, and not the
        // manifest file itself.
        val uri = Uri.fromFile(localFile.native.parentFile)
        val task = LandscapeManifestDiskLoadTask(uri.toString())
        task.onFinishSignal.add {
            // A failure is only logged here; the task's outcome is left to compositeTask.
            if (!task.isSuccess) {
                Log.i("onManifestLoadDone(), error=${task.error}, isCancelled=${task.isCancelled}")
                return@add
            }
            val manifest = task.result ?: throw java.lang.IllegalStateException("Required value was null.")
            onManifestLoadDone(manifest)
        }
        compositeTask.add(task)
    }


    /**
     * Reports the landscape URL to randomController before its images are downloaded. The photo
     * and the mask are always queued; the depth and parallax maps are queued only when the default
     * view has that info. For example, a view with depth info and no parallax info gives 3
     * requests.
     */
    internal fun onManifestLoadDone(manifest: LandscapeManifest) {
        val randomController = YoModel.landscapeManager.randomController
        val landscapeShortId = landscapeShortId ?: throw java.lang.IllegalStateException("Required value was null.")
        val landscapeUrl = LandscapeServer.resolvePhotoLandscapeUrl(landscapeShortId)
        randomController.onNextReady(landscapeUrl)

        // Create file downloads list
        val requests = ArrayList<OneTimeWorkRequest>()
        requests.add(createLandsapeFileDownloadRequest("photo.jpg"))
        requests.add(createLandsapeFileDownloadRequest("mask.png"))

        val view = manifest.defaultView
        if (view.depthInfo != null) {
            requests.add(createLandsapeFileDownloadRequest("depth_map.jpg"))
        }
        if (view.parallaxInfo != null) {
            requests.add(createLandsapeFileDownloadRequest("parallax_map.jpg"))
        }
        // beginWith with a list starts all requests side by side as one chain, and that chain does
        // not depend on this worker's result.
        WorkManager.getInstance(AppContext.getContext()).beginWith(requests).enqueue()
        Log.i("enqueue landscape file downloads, landscapeId=$landscapeShortId, requests.size=${requests.size}")
    }

    /**
     * The full landscape URL is compared, not the short id, against both currentId and every
     * history entry.
     */
    internal fun onVistaLandscapeIdReady(shortId: String) {
        Log.i("random-landscape DownloadRandomLandscapeWorker.onVistaLandscapeIdReady(), shortId=${shortId}")
        val randomController = YoModel.landscapeManager.randomController
        var uri = LandscapeServer.resolvePhotoLandscapeUrl(shortId)

        Log.i("random-landscape onVistaLandscapeIdReady(), shortId=${shortId}, currentId=${randomController.currentId}")

        var isDuplicate = uri == randomController.currentId
        if (isDuplicate) {
            Log.i("current duplicate ${uri}")
        }

        val historyList = randomController.historyList
        if (!isDuplicate) {
            // The loop does not stop at the first match; isDuplicate simply stays true.
            for ((index, historyId) in historyList.withIndex()) {
                if (uri == historyId) {
                    Log.i("history duplicate ${historyId}")
                    isDuplicate = true
                }
            }
        }

        var landscapeShortId = shortId
        if (isDuplicate) {
            // A duplicate sends a new server request until the attempt limit is reached. After
            // that the first history entry is used instead; if the history is empty, the duplicate
            // id is kept.
            if (randomizeVistaLandscapeAttemptCount < DownloadRandomLandscapeWorkerKt.MAX_RANDOMIZE_VISTA_LANDSCAPE_ATTEMPT_COUNT) {
                randomizeVistaLandscapeOnServer(uri)
                randomizeVistaLandscapeAttemptCount++
                return
            } else if (historyList.isNotEmpty()) {
                // Get the head of the list
                landscapeShortId = LandscapeServer.parseShortId(historyList.get(0))
            }
        }

        onLandscapeShortIdKnown(landscapeShortId)
    }

    /**
     * Asks the randomize script for a new id, passing the current short id and
     * randomController.counter. The "id" field of the reply continues in onVistaLandscapeIdReady.
     * A missing id ends compositeTask with an error, which leads to a retry, while a failed
     * download just returns.
     */
    internal fun randomizeVistaLandscapeOnServer(landscapeId: String) {
        val url = LandscapeServer.addBaseParams(LandscapeServer.RANDOMISE_LANDSCAPE_SCRIPT_URL)
        Log.i("random-landscape DownloadRandomLandscapeWorker.randomizeVistaLandscapeOnServer(), url=$url")
        val randomController = YoModel.landscapeManager.randomController
        var result =  "$url&current=${LandscapeServer.parseShortId(landscapeId)}"
        result += "&counter=${randomController.counter}"
        val downloadTask = JsonDownloadTask(result)
        downloadTask.onFinishCallback = Task.Callback {
            Log.i("random-landscape DownloadRandomLandscapeWorker.randomizeVistaLandscapeOnServer.onFinishCallback(), success=${downloadTask.isSuccess}")
            if (!downloadTask.isSuccess) return@Callback
            val json = downloadTask.json ?: throw java.lang.IllegalStateException("Required value was null.")
            // jsonObject throws if the reply is not a JSON object.
            val random_landscape = json.jsonObject
            val shortId = JsonUtil.getString(random_landscape, "id")
            if (shortId == null) {
                compositeTask.errorFinish(RsError("error", "shortId is null"))
            }
            else {
                onVistaLandscapeIdReady(shortId)
            }
        }
        compositeTask.add(downloadTask)
    }

    /**
     * The cancel is posted to the main thread, where the tasks run. A cancelled compositeTask
     * makes the returned future cancelled.
     */
    override fun onStopped() {
        ThreadHub.getMainThread().post {
            if (!this::compositeTask.isInitialized) {
                return@post
            }
            if (compositeTask.isRunning) {
                compositeTask.cancel()
            }
        }
    }

    /**
     * The finish callback is set before start, and the loadTask callback is registered before
     * loadTask is added. As a result, the first randomize request is sent only after the model
     * loaded successfully; if loading fails, the chain goes no further.
     */
    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer ->
            Log.i("random-landscape DownloadRandomLandscapeWorker.startWork()")
            randomizeVistaLandscapeAttemptCount = 0
            compositeTask = CompositeTask()
            compositeTask.name = "DownloadRandomLandscapeWorker"
            compositeTask.onFinishCallback = Task.Callback {
                Log.i("random-landscape DownloadRandomLandscapeWorker, compositeTask.onFinish(), landscapeShortId=${landscapeShortId}")
                if (!compositeTask.isSuccess) {
                    Log.i("random-landscape error=${compositeTask.error}, cancelled=${compositeTask.isCancelled}")
                }
                // Cancellation is checked first, so a cancelled run is never turned into a retry
                // even if an error is also set.
                if (compositeTask.isCancelled) {
                    completer.setCancelled()
                }
                else if (compositeTask.error != null) {
                    completer.set(Result.retry())
                }
                else {
                    completer.set(Result.success())
                }
            }

            YoModel.loadTask.runWhenFinished {
                if (!it.isSuccess) {
                    return@runWhenFinished
                }
                Log.i("random-landscape DownloadRandomLandscapeWorker.onHostReady()")
                val randomController = YoModel.landscapeManager.randomController
                randomizeVistaLandscapeOnServer(randomController.currentId)
            }
            compositeTask.add(YoModel.loadTask)

            // An exception from start is reported to CrashReporter, and the work fails without a
            // retry.
            try {
                compositeTask.start()
            } catch (e: Exception) {
                CrashReporter.logException(e)
                completer.set(Result.failure())
            }
            "Random landscape download"
        }
    }
}
