package device

import android.content.res.Configuration

/**
 * uiMode holds both type and night bits; the mask keeps only the night bits.
 */
object ConfigurationUtil {
    /**
     * The configuration's UI mode is night.
     */
    @JvmStatic
    fun isNightMode(configuration: Configuration): Boolean =
        (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
