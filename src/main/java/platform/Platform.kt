package platform

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import config.ConfigStore
import core.AppContext
import device.DeviceInfo
import content.ContentStore
import storage.ScopedStorage
import x6.Translator

/**
 * The platform's storage as the start sets it up, and what the platform offers.
 */
object Platform {
    private var scopedStorageUsed = false

    /**
     * Files go through scoped storage (Android 10 and later).
     */
    @JvmStatic
    fun isScopedStorageUsed(): Boolean = scopedStorageUsed

    @JvmStatic
    fun setScopedStorage(value: Boolean) {
        scopedStorageUsed = value
    }

    lateinit var scopedStorage: ScopedStorage

    lateinit var contentStore: ContentStore

    lateinit var configStore: ConfigStore

    /**
     * The main menu offers the location search; a TV's locations are in its settings.
     */
    @JvmStatic
    fun isLocationSearchEnabled(): Boolean = !DeviceInfo.isTv

    /**
     * Opens [url] in the app that shows it, as a new task; where no app shows it, says "Error".
     */
    @JvmStatic
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            AppContext.getContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(AppContext.getContext(), Translator.translate("Error"), Toast.LENGTH_SHORT).show()
        }
    }
}
