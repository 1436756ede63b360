package yo.alarm.lib

/**
 * The alarm clock's service.
 */
object AlarmService {
    /**
     * Debug logging of the alarm clock; on in debug builds.
     */
    @JvmField
    var debug = false
}
