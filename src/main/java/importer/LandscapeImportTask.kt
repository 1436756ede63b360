package importer

import android.net.Uri
import app.system.RsSystemContext
import core.ThreadHub
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.RsError
import rs.lib.mp.task.WorkerTask
import java.io.File
import java.util.zip.ZipInputStream
import yo.lib.mp.model.landscape.LandscapeManifest

/**
 * Imports a landscape file (a zip with the landscape's manifest.json and its files, ".yla") from a
 * uri: it is unpacked on the worker thread into the app's landscapes folder, then its landscape
 * info, with the manifest's name and type (a photo landscape's "picture"), is put into the
 * collection. landscapeId() is the new landscape's id, null when it failed.
 */
class LandscapeImportTask(private val uri: String) : WorkerTask(ThreadHub.workerThread()) {
    private var importedId: String? = null

    fun landscapeId(): String? = importedId

    override fun doRun() {
        val context = RsSystemContext.get().context
        // The uri's last segment without its extension names the folder: ".../Alps.yla" unpacks
        // into landscapes/Alps.
        val name = (Uri.parse(uri).lastPathSegment ?: "landscape").substringAfterLast('/').substringBeforeLast('.')
        val folder = File(context.filesDir, "landscapes/$name")
        // A second import under the same name unpacks into the same folder and writes over its
        // files.
        folder.mkdirs()
        val input = context.contentResolver.openInputStream(Uri.parse(uri))
        if (input == null) {
            errorFinishThreadSafe(RsError("import", "Can not open $uri"))
            return
        }
        ZipInputStream(input).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val file = File(folder, entry.name)
                // An entry whose path leads out of the folder, as with "../", stops the import
                // with an exception.
                if (!file.canonicalPath.startsWith(folder.canonicalPath)) error("bad entry ${entry.name}")
                if (entry.isDirectory) file.mkdirs() else file.outputStream().use { zip.copyTo(it) }
                entry = zip.nextEntry
            }
        }
        // Files unpacked so far stay in the folder when the manifest is missing.
        if (!File(folder, "manifest.json").exists()) {
            errorFinishThreadSafe(RsError("import", "No manifest in $uri"))
            return
        }
        val manifest = LandscapeManifest()
        manifest.readJson(JsonUtil.parse(File(folder, "manifest.json").readText()).jsonObject)
        val id = "file://" + folder.path
        // The collection is only changed on the main thread.
        ThreadHub.getMainThread().post {
            val info = yo.lib.mp.model.landscape.LandscapeInfo(id)
            info.localPath = folder.path
            info.manifest = manifest
            yo.lib.mp.model.landscape.LandscapeInfoCollection.put(info)
            yo.lib.mp.model.landscape.LandscapeInfoCollection.apply()
        }
        importedId = id
    }
}
