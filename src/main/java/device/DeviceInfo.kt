package device

import android.content.res.Configuration
import android.content.res.Resources

object DeviceInfo {
    /**
     * True on a television: the device's UI mode type is television (Android TV and similar).
     */
    @JvmStatic
    val isTv: Boolean
        get() {
            val uiMode = Resources.getSystem().configuration.uiMode
            return uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
        }

    /**
     * A tablet: the screen is at least 600 dp on its shorter side.
     */
    @JvmStatic
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600
}
