package yo.lib.mp.model.options

import app.AppSettings
import java.util.UUID

/**
 * General values of this install kept in [AppSettings] rather than in the options tree.
 */
object GeneralSettings {
    /**
     * This install's id for the servers, made on first use.
     */
    @JvmStatic
    val clientId: String
        get() = AppSettings.getString("clientId") ?: UUID.randomUUID().toString().also {
            // The new id is stored before it is returned, so every later read gives the same id
            // instead of making a new one.
            AppSettings.setString("clientId", it)
        }

    /**
     * How many times the app has been launched, 0 before the first count.
     */
    @JvmStatic
    val activitySessionCount: Int
        get() = AppSettings.getString("launchCount")?.toIntOrNull() ?: 0

    /**
     * The version code of the last launch, -1 before the first one.
     */
    @JvmStatic
    var lastVersionCode: Int
        get() = AppSettings.getString("lastVersionCode")?.toIntOrNull() ?: -1
        set(value) {
            // Kept as text; a stored value that does not parse as an Int reads back as -1.
            AppSettings.setString("lastVersionCode", value.toString())
        }

    /**
     * Set while new landscapes wait to be offered; cleared once the new-landscape guide has shown
     * them.
     */
    @JvmStatic
    fun setNewLandscapesNotificationPending(value: Boolean) {
        // Stored as the text "true" or "false".
        AppSettings.setString("newLandscapesNotificationPending", value.toString())
    }
}
