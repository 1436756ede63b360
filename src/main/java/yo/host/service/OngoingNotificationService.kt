package yo.host.service

/**
 * The ongoing weather notification's service.
 */
object OngoingNotificationService {
    /**
     * The ongoing notification is available; the start turns it on.
     */
    @JvmField
    var enabled = false
}
