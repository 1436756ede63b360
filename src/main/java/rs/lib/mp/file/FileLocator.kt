package rs.lib.mp.file

import android.content.Context
import app.system.RsSystemContext

/**
 * Finds the app's folders on the device.
 */
class FileLocator(private val context: Context) {
    /**
     * The app's cache folder, which the system may clear when space runs low.
     */
    fun cacheDir(): String = context.cacheDir.absolutePath

    companion object {
        /**
         * Made on first use; RsSystemContext must be set by then.
         */
        @JvmStatic
        val instance: FileLocator by lazy { FileLocator(RsSystemContext.get().context) }
    }
}
