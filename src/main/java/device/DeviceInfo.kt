package device

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import app.system.RsSystemContext

object DeviceInfo {
    /**
     * True on a television: the device's UI mode type is television (Android TV and similar).
     */
    @JvmStatic
    val isTv: Boolean
        get() {
            // Resources.getSystem gives the system's configuration, not the app's.
            val uiMode = Resources.getSystem().configuration.uiMode
            // Masking drops the night bits, so a television in night mode still matches.
            return uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
        }

    /**
     * True on a device with the leanback (TV) user interface.
     */
    @JvmStatic
    val isLeanback: Boolean
        get() = RsSystemContext.get().context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    /**
     * True on a small or normal screen, as phones have.
     */
    @JvmStatic
    fun isSmallScreen(): Boolean {
        // The mask keeps the size bits only. SCREENLAYOUT_SIZE_UNDEFINED (0) is also below LARGE
        // and counts as small.
        val size = Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * True on a large or extra large screen, as tablets have.
     */
    @JvmStatic
    fun isLargeScreen(): Boolean = !isSmallScreen()

    /**
     * A tablet: the screen is at least 600 dp on its shorter side.
     */
    @JvmStatic
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600
}
