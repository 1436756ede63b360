package rs.lib.mp.file

import app.system.RsSystemContext
import java.io.File
import java.io.FileNotFoundException
import rs.lib.mp.RsError

object TextFileTaskFactory {
    private const val ASSETS = "assets://"

    /**
     * A task that reads the whole text of a file, or of an asset when the path starts with
     * "assets://". A missing file finishes with an error, or with no text when noFileOk is set.
     */
    fun create(path: String): TextFileTask = object : TextFileTask() {
        override fun doStart() {
            try {
                setText(
                    if (path.startsWith(ASSETS)) {
                        val assets = RsSystemContext.get().context.assets
                        // The prefix is cut off; the rest is a path inside the app's assets.
                        assets.open(path.substring(ASSETS.length)).bufferedReader().use { it.readText() }
                    } else {
                        File(path).readText()
                    }
                )
            } catch (e: FileNotFoundException) {
                // With isNoFileOk set, the task ends with no text and no error.
                if (!isNoFileOk) errorFinish(RsError("fileNotFound", "File not found: $path"))
            } catch (e: Exception) {
                errorFinish(RsError("error", e.message ?: e.toString()))
            }
            // Guarded so done() is not called on a task that has stopped running.
            if (isRunning) done()
        }
    }
}
