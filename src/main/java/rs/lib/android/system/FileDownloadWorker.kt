package rs.lib.android.system

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import core.Log
import java.io.File
import java.io.IOException
import rs.lib.mp.file.FileDownloadTask

/**
 * Downloads a URL into a folder as WorkManager work, so the download outlives the app's screens:
 * the file takes the last segment of the URL's path (see FileDownloadTask). An HTTP error or a
 * broken connection asks WorkManager for a retry.
 */
class FileDownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // Input without these keys fails for good, since a retry would read the same data.
        val url = inputData.getString(KEY_URL) ?: return Result.failure()
        val dir = inputData.getString(KEY_DIR) ?: return Result.failure()
        return try {
            // Blocks this worker's thread, which WorkManager keeps off the main thread.
            FileDownloadTask.download(url, File(dir))
            Result.success()
        } catch (e: IOException) {
            Log.warning("FileDownloadWorker", "$url: $e")
            // An HTTP status other than 200 is also an IOException, so those downloads are retried
            // too.
            Result.retry()
        }
    }

    companion object {
        /**
         * The tag of every file download.
         */
        const val TAG = "file_download"

        private const val KEY_URL = "url"
        private const val KEY_DIR = "dir"

        /**
         * A download of [url] into the folder [dir], once a network is connected.
         */
        @JvmStatic
        fun createRequestBuilder(url: String, dir: File): OneTimeWorkRequest.Builder {
            // Work data holds only simple values, so the folder is passed as its path.
            val data = Data.Builder().putString(KEY_URL, url).putString(KEY_DIR, dir.path).build()
            return OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)
                .setInputData(data)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(TAG)
        }
    }
}
