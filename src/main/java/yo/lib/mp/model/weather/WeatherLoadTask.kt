package yo.lib.mp.model.weather

import core.Log
import core.ThreadHub
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

/**
 * Loads the weather of [request] into the weather cache. A record still updated is used as it is,
 * without asking the server, unless the request ignores the local cache; a failed download (server down, unknown location) ends the task with
 * an error and marks the record with it. The download waits the request's downloadDelay first.
 */
class WeatherLoadTask(private val request: WeatherRequest) : Task() {
    /**
     * The record is made in the cache when the task is built, even if the task never starts.
     */
    val record: WeatherCacheRecord = checkNotNull(WeatherManager.getCache().getRecord(request, true))

    init {
        name = "WeatherLoadTask"
    }

    fun getRequest(): WeatherRequest = request

    override fun doInit() {
        // This is the same test as in doStart. For an updated record no download is added, and
        // doStart ends the task.
        if (record.isUpdated && !request.isLocalCacheIgnored) return
        val download = JsonDownloadTask(request.url)
        download.onFinishCallback = Callback {
            onDownloadFinish(download)
        }
        if (request.downloadDelay <= 0) {
            add(download, true)
            return
        }
        // The delay is in milliseconds. If the task has finished or been cancelled by then, the
        // download is never added.
        ThreadHub.getMainThread().postDelayed({ if (isRunning) add(download, true) }, request.downloadDelay)
    }

    override fun doStart() {
        // Registered before the done() below, so loadFinished always follows a matching
        // loadStarted.
        WeatherManager.loadStarted(this)
        if (record.isUpdated && !request.isLocalCacheIgnored) done()
    }

    private fun onDownloadFinish(download: JsonDownloadTask) {
        val json = download.jsonObject
        // A download with no error but no JSON still counts as a failure.
        val error = download.error ?: if (json == null) RsError("error", "Weather broken") else null
        if (error != null) {
            Log.warning("WeatherLoadTask, load failed, request=$request, error=$error")
            // The record gets the error before errorFinish, so finish listeners find it on the
            // record.
            record.setError(error)
            errorFinish(error)
            return
        }
        // A successful answer stamps the record with the current time.
        record.readJson(checkNotNull(json), ThreadHub.currentTimeMs())
    }

    override fun doFinish(e: TaskEvent) {
        WeatherManager.loadFinished(this)
    }
}
