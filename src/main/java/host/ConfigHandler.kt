package host

import android.content.res.Configuration
import core.Log

/**
 * Keeps the app's current configuration and logs what each change changes.
 */
class ConfigHandler {
    private var configuration: Configuration? = null

    fun onConfigurationChanged(configuration: Configuration) {
        val old = this.configuration
        // The first configuration is only kept, not logged.
        if (old != null) Log.i("ConfigHandler", "changed, diff=0x" + Integer.toHexString(old.diff(configuration)))
        // Copied, so later changes to the passed object do not alter the one kept.
        this.configuration = Configuration(configuration)
    }
}
