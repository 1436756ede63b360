package yo.lib.mp.model.landscape

import android.net.Uri
import core.ThreadHub
import java.io.File
import java.io.IOException
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task

/**
 * Reads the manifest (landscape.ywlj) of a landscape kept in a folder, given as a file URI, on the
 * worker thread; [result] is the manifest, sealed. A missing file or one that is not a JSON object
 * ends the task with an error.
 */
class LandscapeManifestDiskLoadTask(private val landscapeUri: String) : Task(ThreadHub.workerThread()) {
    /**
     * Written on the worker thread and read from others once the task ends.
     */
    @Volatile
    var result: LandscapeManifest? = null
        private set

    init {
        name = "LandscapeManifestDiskLoadTask"
    }

    override fun doRun() {
        // A URI without a path ends the task with an error.
        val dir = Uri.parse(landscapeUri).path ?: throw IOException("Not a file URI: $landscapeUri")
        val file = File(dir, MANIFEST_FILE_NAME)
        val json = JsonUtil.parseObject(JsonUtil.prepare(file.readText())) ?: throw IOException("Manifest broken: $file")
        val manifest = LandscapeManifest()
        manifest.readJson(json)
        // Sealed before it is published, so readers on other threads see it read-only.
        manifest.seal()
        // Set last, so on any failure result stays null.
        result = manifest
    }

    companion object {
        const val MANIFEST_FILE_NAME = "landscape.ywlj"
    }
}
