package cache

import core.AppContext
import core.Log
import java.io.File

/**
 * Downloaded files kept in the app's cache folder "files", trimmed to [MAX_BYTES], oldest first.
 */
class FileCache {
    val dir = File(AppContext.getContext().cacheDir, "files")

    /**
     * The size of the files, as [refresh] last counted it.
     */
    var size = 0L
        private set

    /**
     * Counts the files again.
     */
    fun refresh() {
        size = files().sumOf { it.length() }
    }

    /**
     * Deletes the oldest files until the rest fit in [MAX_BYTES].
     */
    fun trim() {
        refresh()
        for (file in files().sortedBy { it.lastModified() }) {
            // Stops once the total fits, so newer files are kept.
            if (size <= MAX_BYTES) break
            val length = file.length()
            // Size drops only when the delete succeeds, so an undeletable file still counts.
            if (file.delete()) size -= length
        }
        Log.i("FileCache", "trim, size=$size")
    }

    /**
     * A missing or unreadable folder gives null, read as empty; subfolders are not counted.
     */
    private fun files(): List<File> = dir.listFiles()?.filter { it.isFile } ?: emptyList()

    companion object {
        const val MAX_BYTES = 50L * 1024 * 1024
    }
}
