package futures

import java.util.concurrent.Future

object FutureUtil {
    /**
     * The result of a completed future; null when it failed or was cancelled.
     */
    @JvmStatic
    fun <T> getResult(future: Future<T>): T? =
        try {
            // get() blocks; a failure, cancellation or interrupt all give null.
            future.get()
        } catch (e: Exception) {
            null
        }
}
