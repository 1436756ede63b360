package compat

import android.os.Build
import android.widget.PopupWindow

/**
 * PopupWindow calls that older systems lack.
 */
object PopupCompat {
    /**
     * The popup's shadow depth, in pixels; Android 5 (API 21) and later draw it.
     */
    @JvmStatic
    fun setElevation(popup: PopupWindow, elevation: Float) {
        // On older systems the call is skipped and the elevation is not set.
        if (Build.VERSION.SDK_INT >= 21) popup.elevation = elevation
    }
}
