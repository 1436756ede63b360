package rs.lib.mp.file

import core.ThreadHub
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import rs.lib.mp.task.Task

/**
 * Downloads a URL on the worker thread into the directory, under the last segment of the URL's
 * path. The file appears only once it is complete ([resultFile]); an HTTP error or a broken
 * connection ends the task with an error.
 */
class FileDownloadTask(val url: String, private val dir: LocalDirectory) : Task(ThreadHub.workerThread()) {
    constructor(url: String, dir: LocalFile) : this(url, LocalDirectory(dir.path))

    @Volatile
    var resultFile: LocalFile? = null
        private set

    override fun doRun() {
        resultFile = LocalFile(download(url, File(dir.path)).path)
    }

    companion object {
        /**
         * Downloads [url] into [folder] on the calling thread and gives the complete file.
         */
        @JvmStatic
        fun download(url: String, folder: File): File {
            // A URL that yields no name fails before any connection is made.
            val fileName = shortIdFromUrl(url) ?: throw IOException("No file name in $url")
            folder.mkdirs()
            // Written under .part first, so the final name appears only after the copy has
            // finished.
            val partFile = File(folder, "$fileName.part")
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                val code = connection.responseCode
                if (code != HttpURLConnection.HTTP_OK) throw IOException("HTTP $code for $url")
                connection.inputStream.use { input -> partFile.outputStream().use { input.copyTo(it) } }
            } catch (e: IOException) {
                // A failed download leaves no part file behind.
                partFile.delete()
                throw e
            } finally {
                connection.disconnect()
            }
            val file = File(folder, fileName)
            // A failed rename is also reported as an IOException.
            if (!partFile.renameTo(file)) throw IOException("Can't write $fileName in ${folder.path}")
            return file
        }
    }
}
