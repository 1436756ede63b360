package yo.alarm.lib

/**
 * Keeps the alarms' states; reports what the user does with them through [statsListener].
 */
object AlarmStateManager {
    @JvmField
    var debug = false

    /**
     * Null until set; setting a new listener replaces the old one.
     */
    @JvmField
    var statsListener: StatsListener? = null

    fun interface StatsListener {
        fun onEvent(category: String, action: String, label: String)
    }
}
