/*
 * Checks whether the app holds a given runtime permission through ContextCompat's self-check.
 */
package x5

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * The app's runtime permissions.
 */
object Permissions {
    /**
     * Any result other than PERMISSION_GRANTED counts as false.
     */
    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
