package yo.lib.mp.model

import app.AppSettings
import core.RemoteSettings
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import time.TimeUtil

/**
 * The remote configuration that the model reads: the settings' values and the rules built on
 * them.
 */
class YoRemoteConfig(private val settings: RemoteSettings) {
    /**
     * Dispatched when the settings have been downloaded again, so their readers apply them anew.
     */
    @JvmField
    val onChange = EventStream<Event>()

    /**
     * Downloads the settings when the last attempt is older than [DOWNLOAD_INTERVAL_MS] (always
     * with [DEBUG_NO_CACHE]); the attempt's time is stored. No remote-config service is joined,
     * so the settings keep the values they have.
     */
    fun start() {
        // A missing or unparsable stored time reads as 0, so the first start always downloads.
        val last = AppSettings.getString(LAST_DOWNLOAD_ATTEMPT_KEY)?.toLongOrNull() ?: 0L
        val now = TimeUtil.now()
        // An attempt 11 h ago skips this start, one 13 h ago does not.
        if (!DEBUG_NO_CACHE && now - last < DOWNLOAD_INTERVAL_MS) return
        // The attempt is stored before listeners run, so it counts even if applying fails.
        AppSettings.setString(LAST_DOWNLOAD_ATTEMPT_KEY, now.toString())
        onChange.dispatch(Event(Event.changeType()))
    }

    fun getBoolean(key: String): Boolean = settings.getBoolean(key)

    fun getLong(key: String): Long = settings.getLong(key)

    fun getString(key: String): String? = settings.getString(key)

    /**
     * How old the weather of [requestId] ("current" or "forecast") may be before a user's entrance
     * reloads it; -1 turns the reload off.
     */
    fun getWeatherDownloadOnUserEntranceTimeoutMs(requestId: String): Long =
        getLong("weather_download_on_user_entrance_timeout_ms_$requestId")

    /**
     * Users in Russia may unlock the app there.
     */
    val canUnlockForRu: Boolean
        get() = getBoolean("can_unlock_for_ru")

    /**
     * The discount on the unlimited edition in percent, 0 when there is no sale.
     */
    val discountPercent: Int
        get() = getLong("discount_percent").toInt()

    /**
     * A free user sees an interstitial ad after the splash.
     */
    fun toShowPostSplashInterstitial(): Boolean = getBoolean("post_splash_interstitial")

    /**
     * The servers are locked away (see network.InternetAccessLock).
     */
    val serverAccessLock: Boolean
        get() = getBoolean("server_access_lock")

    /**
     * The wallpaper may keep its weather up to date by itself, in the background.
     */
    val isAggressiveBackgroundDownloadAllowed: Boolean
        get() = getBoolean("aggressive_background_download")

    /**
     * Downloads from the weather provider wait longer in the background (the provider is in the
     * comma-separated list "limit_background_weather_providers"); false for the server's choice.
     */
    fun isProviderLimitedInBackground(providerId: String?): Boolean {
        if (providerId == null) return false
        val providers = getString("limit_background_weather_providers") ?: return false
        // Entries are trimmed, so "a, b" matches "b". An id absent from the list gives false.
        return providers.split(",").any { it.trim() == providerId }
    }

    companion object {
        private const val LAST_DOWNLOAD_ATTEMPT_KEY = "remoteConfigLastDownloadAttempt"
        /**
         * 12 h in ms: 12 × 60 × 60 × 1000 = 43 200 000. The L makes it a Long, like the stored
         * time.
         */
        const val DOWNLOAD_INTERVAL_MS = 12 * 60 * 60 * 1000L

        /**
         * Every start downloads the settings, whatever the last attempt.
         */
        @JvmField
        var DEBUG_NO_CACHE = false

        /**
         * The next start downloads the settings.
         */
        @JvmStatic
        fun resetLastDownloadAttemptTimestamp() {
            // With the key gone, start() reads 0 as the last attempt.
            AppSettings.remove(LAST_DOWNLOAD_ATTEMPT_KEY)
        }
    }
}
