package core

/**
 * Values that the app's servers may set remotely, by key.
 */
interface RemoteSettings {
    fun getBoolean(key: String): Boolean

    fun getLong(key: String): Long

    /**
     * Null for a key that has no value.
     */
    fun getString(key: String): String?

    /**
     * The values the app ships with: nothing is fetched, every key keeps its default, and a key
     * without one reads false, 0 or null.
     */
    class Default : RemoteSettings {
        // A value's type decides which getter sees it: the Longs only through getLong, the true
        // values only through getBoolean.
        private val defaults = mapOf<String, Any>(
            "radar_capabilities_expired_timeout_min" to 30L,
            "transient_weather_radius_meters" to 10000L,
            "post_splash_interstitial" to true,
            "support_gdpr" to true,
            "job_controller_update_interval_minutes" to 60L,
            "rain_notification_checks_weather" to true,
            "show_landscape_menu_item" to true
        )

        // A key whose default is not a Boolean, such as a Long, reads false and does not throw.
        override fun getBoolean(key: String): Boolean = defaults[key] as? Boolean ?: false

        // Only Long values count, so an Int put in the map would read 0.
        override fun getLong(key: String): Long = defaults[key] as? Long ?: 0L

        // No default here is a String, so this gives null for every key.
        override fun getString(key: String): String? = defaults[key] as? String
    }
}
