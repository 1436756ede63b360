package prefs

import options.NotificationOptions
import yo.host.service.OngoingNotificationService

/**
 * The ongoing temperature notification: whether this build has it and the user's setting.
 */
object TemperatureNotification {
    /**
     * Read on each call, so it follows OngoingNotificationService.enabled as that changes.
     */
    @JvmStatic
    fun isSupported(): Boolean = OngoingNotificationService.enabled

    @JvmField
    val settings = NotificationOptions.temperature
}
