/*
 * Keeps the landscape showcase in the repository current as a composite task. It first makes sure
 * the cached showcase is loaded, waiting for a database read when needed. With nothing cached it
 * downloads the full showcase; when the version check has timed out or is forced, it downloads
 * only the server's version timestamp. A changed timestamp leads to a full download, and a full
 * download updates the model and the premium flag of every listed landscape. Both successful paths
 * record the check time and mark a save, which doFinish performs as an asynchronous repository
 * write.
 */
package yo.lib.mp.model.landscape

import core.CrashReporter
import core.DebugFlags
import core.Log
import core.ThreadHub

import rs.lib.mp.RsError
import rs.lib.mp.file.TextFileTask
import rs.lib.mp.file.TextFileTaskFactory
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.CompletableTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

import kotlinx.serialization.json.JsonObject

import threading.ThreadAssert

import x6.Translator

import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.landscape.showcase.ServerShowcaseModel
import yo.lib.mp.model.landscape.showcase.ServerShowcaseVersionModel
import yo.lib.mp.model.landscape.showcase.ShowcaseLandscapeModel
import yo.lib.mp.model.landscape.showcase.ShowcaseResponseWrapper

class LoadShowcaseTask(private val repository: LandscapeShowcaseRepository): CompositeTask() {
    /**
     * Becomes true after a download updated the model or a version check confirmed it; doFinish
     * then starts repository.writeAsync().
     */
    private var isSaveRequired = false
    /**
     * When true, afterRead asks the server for the version even though the cached check has not
     * timed out; doInit only reads it, so it must be set before the task starts.
     */
    var forceVersionCheck = false
    /**
     * Only together with DebugFlags.enabled does this make both downloads read the bundled
     * showcase.json asset instead of the server.
     */
    private var isUsingMockShowcase = false

    override fun doInit() {
        ThreadAssert.check()
        Log.debug(LOG_TAG, "RequestShowcaseTask.doInit(): forced=$forceVersionCheck")
        // The companion flag is shared by all instances and cleared only in doFinish, so a second
        // task can start only after the running one has finished.
        if (ourAssertIsRunning) throw IllegalStateException("Already running")
        ourAssertIsRunning = true
        read()
    }

    private fun read() {
        if (repository.showcaseModel.isLoaded) {
            // already decoded showcase
            Log.debug(LOG_TAG, "read: model already loaded from cache")
            afterRead()
            return
        }
        Log.debug(LOG_TAG, "read: waiting for cache load")
        // This child holds the composite open until the database read reports back. afterRead runs
        // before done(), so any download it adds is attached while this child still keeps the task
        // running.
        val task = CompletableTask()
        // load showcase from the database
        repository.readShowcaseDatabase()
        repository.onReadShowcaseFinished.add {
            afterRead()
            task.done()
        }
        add(task, false, "successive")
    }

    /**
     * Called after showcase model was read and its version is going to be checked
     */
    private fun afterRead() {
        ThreadAssert.check()
        val model = repository.showcaseModel
        if (!model.isLoaded) {
            // read returned nothing
            downloadShowcase()
            return
        }
        // A loaded, fresh model with no forced check adds no child, so the task finishes without
        // network access and without a save.
        if (model.isVersionCheckTimedOut || forceVersionCheck) {
            downloadShowcaseTimestamp()
        }
    }

    private fun afterDownload(result: ShowcaseResponseWrapper) {
        ThreadAssert.check()
        val model = repository.showcaseModel
        // The model receives both the raw response text and the parsed showcase.
        model.updateWithServerJson(result.json, result.serverShowcase)
        updateLandscapeServerInfos(result.serverShowcase)
        // Recording the check time lets later runs skip the version request until
        // isVersionCheckTimedOut reports true.
        model.versionCheckTimestamp = ThreadHub.currentTimeMs()
        isSaveRequired = true
    }

    /**
     * after showcase was updated this method updates ServerInfo where server knows something about the landscape
     */
    private fun updateLandscapeServerInfos(showcase: ServerShowcaseModel) {
        for (group in showcase.groups) {
            for ((index, showcaseLandscape: ShowcaseLandscapeModel) in group.landscapes.withIndex()) {
                // Infos are keyed by the URL resolved from the showcase id, so a landscape listed
                // twice maps to one info and its later listing sets the final premium flag.
                val url = LandscapeServer.resolvePhotoLandscapeUrl(showcaseLandscape.id.toString())
                var landscapeInfo = LandscapeInfoCollection.get(url)
                if (landscapeInfo == null) {
                    landscapeInfo = LandscapeInfo(url)
                }
                var serverInfo = landscapeInfo.serverInfo
                if (serverInfo == null) {
                    serverInfo = ServerLandscapeInfo()
                }
                // without an explicit flag every landscape except the first one in the group is premium
                var isPremium = showcaseLandscape.isPremium ?: (index > 0)
                if (!group.isPremium) {
                    // landscapes of a non-premium group are free
                    isPremium = false
                }
                serverInfo.isPremium = isPremium
                landscapeInfo.serverInfo = serverInfo
                // Only a newly created info is put into the collection; an existing one was
                // changed in place.
                if (LandscapeInfoCollection.get(url) == null) {
                    LandscapeInfoCollection.put(landscapeInfo)
                }
                // Every info touched here, new or existing, is invalidated and applied.
                landscapeInfo.invalidateAll()
                landscapeInfo.apply()
            }
        }
    }

    /**
     * Downloads the showcase. Either real one or mock from the local android asset
     */
    private fun downloadShowcase() {
        ThreadAssert.check()
        add(createShowcaseDownloadTask())
    }

    private fun createShowcaseDownloadTask(): Task {
        // On the mock path the file task's finish is reposted to the main thread before the asset
        // text is parsed.
        if (isUsingMockShowcase && DebugFlags.enabled) {
            // from local android asset (debugging feature)
            val downloadTask = TextFileTaskFactory.create("assets://showcase/showcase.json")
            downloadTask.onFinishSignal.add {
                ThreadHub.getMainThread().post {
                    handleMockShowcaseLoaded(downloadTask)
                }
            }
            return downloadTask
        }
        val downloadTask = JsonDownloadTask(buildShowcaseUrl(), true)
        downloadTask.onFinishCallback = object : Task.Callback {
            override fun onFinish(event: TaskEvent) {
                // A cancelled download neither changes the model nor reports an error.
                if (downloadTask.isCancelled) return
                val showcaseJsonObject = downloadTask.jsonObject
                // A failed request and a body that did not parse as a JSON object both count as
                // failure.
                var isError = (downloadTask.error != null || showcaseJsonObject == null)
                Log.debug(LOG_TAG, "showcaseDownload: success=${!isError}")
                if (isError) {
                    val json = downloadTask.json
                    if (json != null) {
                        // Only a body that parsed as JSON but not as an object is sent to the
                        // crash reporter, with its raw text attached; a failure with no JSON is
                        // not reported.
                        if (json !is JsonObject) {
                            CrashReporter.putValue("json", downloadTask.text)
                            CrashReporter.report(IllegalStateException("Invalid json response"))
                        }
                    }
                    // The whole task fails here, and nothing from this response reaches the model.
                    errorFinish(RsError("showcaseDownloadError", Translator.translate("Error")))
                    return
                }
                val showcase = ServerShowcaseModel.fromJson(showcaseJsonObject!!)
                afterDownload(ShowcaseResponseWrapper(downloadTask.text!!, showcase))
            }
        }
        return downloadTask
    }

    /**
     * Downloads only the showcase version timestamp
     */
    private fun downloadShowcaseTimestamp() {
        Log.debug(LOG_TAG, "downloadVersion")
        ThreadAssert.check()
        val url = buildCheckVersionUrl()
        val downloadTask: Task
        if (isUsingMockShowcase && DebugFlags.enabled) {
            // from local android asset (debugging feature)
            val mockDownloadTask = TextFileTaskFactory.create("assets://showcase/showcase.json")
            downloadTask = mockDownloadTask
            mockDownloadTask.onFinishSignal.add {
                ThreadHub.getMainThread().post {
                    handleMockShowcaseVersionLoaded(mockDownloadTask)
                }
            }
        }
        else {
            val webTask = JsonDownloadTask(url)
            webTask.onFinishSignal.add {
                handleDownloadFinish(webTask)
            }
            downloadTask = webTask
        }
        add(downloadTask, true)
    }

    private fun handleDownloadFinish(downloadTask: JsonDownloadTask) {
        if (downloadTask.isCancelled) return
        val jsonVersion = downloadTask.jsonObject
        val isError = (downloadTask.error != null || jsonVersion == null)
        Log.debug(LOG_TAG, "downloadVersion: success=${!isError}")
        if (isError) {
            val json = downloadTask.json
            if (json != null) {
                if (json !is JsonObject) {
                    CrashReporter.putValue("json", downloadTask.text)
                    CrashReporter.report(IllegalStateException("Invalid json response"))
                }
            }
            errorFinish(RsError("versionUpdateError", Translator.translate("Error")))
            return
        }
        // A valid object without versionTimestamp makes the double-bang throw a
        // NullPointerException instead of an error finish.
        val serverVersionTimestamp = ServerShowcaseVersionModel.fromJson(jsonVersion!!).versionTimestamp!!
        afterVersionDownload(serverVersionTimestamp)
    }

    private fun afterVersionDownload(serverVersionTimestamp: String) {
        ThreadAssert.check()
        val model = repository.showcaseModel
        Log.debug(LOG_TAG, "afterVersionDownload: server=$serverVersionTimestamp, local=${model.serverModel.versionTimestamp}")
        // This is a plain string comparison, so any difference triggers a full download: a server
        // value of "2" against a local "1" does, and so would an older server value.
        if (serverVersionTimestamp != model.serverModel.versionTimestamp) {
            // showcase changed on the server, download it again
            downloadShowcase()
            return
        }
        // With equal timestamps only the check time is refreshed and saved, and the cached
        // showcase is kept.
        model.versionCheckTimestamp = ThreadHub.currentTimeMs()
        isSaveRequired = true
    }

    override fun doFinish(e: TaskEvent) {
        // The flag is cleared before the save starts, so a new task may begin as soon as this one
        // finishes.
        ourAssertIsRunning = false
        if (isSaveRequired) {
            repository.writeAsync()
        }
        super.doFinish(e)
    }

    /**
     * Callback that runs the read step of the given task again when the task it listens to
     * finishes.
     */
    class DoInit2 (private val task: LoadShowcaseTask): Task.Callback {
        override fun onFinish(event: TaskEvent) {
            task.read()
        }

    }

    private fun handleMockShowcaseVersionLoaded(downloadTask: TextFileTask) {
        // A null asset text ends the handler without an error and without changing the model.
        val text = downloadTask.text ?: return
        val json = JsonUtil.parse(text)
        val serverVersionTimestamp = ServerShowcaseVersionModel.fromJson(json).versionTimestamp!!
        afterVersionDownload(serverVersionTimestamp)
    }

    private fun handleMockShowcaseLoaded(downloadTask: TextFileTask) {
        val text = downloadTask.text ?: return
        val json = JsonUtil.parse(text)
        val showcase = ServerShowcaseModel.fromJson(json)
        afterDownload(ShowcaseResponseWrapper(downloadTask.text!!, showcase))
    }

    companion object {
        const val LOG_TAG = "LoadShowcaseTask"
        @JvmField
        var ourShowcaseIntroductionVersionCode = 0
        private var ourAssertIsRunning = false

        fun buildShowcaseUrl(): String {
            // The server URL comes from DebugOptions, with a built-in default when that returns
            // null.
            return (DebugOptions.getServerUrl() ?: "https://landscape.example") + "/api/showcase"
        }

        fun buildCheckVersionUrl(): String {
            val url = (DebugOptions.getServerUrl() ?: "https://landscape.example") + "/api/showcase"
            // This uses the same endpoint as the full showcase; the version_only query makes the
            // response one that handleDownloadFinish parses as a version model.
            return url + "?version_only=true"
        }
    }

}
