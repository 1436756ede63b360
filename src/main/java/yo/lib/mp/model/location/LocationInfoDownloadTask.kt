package yo.lib.mp.model.location

import core.Log
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.task.Task

/**
 * Downloads one place from the location server and puts it into LocationInfoCollection, keeping
 * the landscape the user chose for it; [info] is the stored location after a success. An unknown
 * place (HTTP 404) or a broken answer ends the task with an error.
 */
class LocationInfoDownloadTask(val request: ServerLocationInfoRequest) : Task() {
    var info: LocationInfo? = null
        private set

    init {
        name = "LocationInfoDownloadTask"
    }

    override fun doInit() {
        val download = JsonDownloadTask(request.url)
        download.onFinishCallback = Callback {
            // After a failed download nothing is put, and info stays null.
            if (download.isSuccess) onDownloadSuccess(download)
        }
        add(download)
    }

    private fun onDownloadSuccess(download: JsonDownloadTask) {
        val json = download.jsonObject
        val serverInfo = json?.let { ServerLocationInfo(it) }
        // A missing JSON object and an answer without an id both count as broken.
        if (serverInfo?.id == null) {
            Log.warning("LocationInfoDownloadTask, broken answer, request=$request")
            errorFinish(RsError("error", "Location info broken"))
            return
        }
        val newInfo = LocationInfo(serverInfo)
        val old = LocationInfoCollection.getOrNull(serverInfo.id)
        if (old != null) {
            // The server data is new, but the user's landscape and the thread binding carry over.
            newInfo.landscape = old.landscape
            newInfo.threadController = old.threadController
        }
        LocationInfoCollection.put(newInfo)
        // Written at once, not at the next LocationManager.apply().
        LocationInfoCollection.apply()
        info = newInfo
    }
}
