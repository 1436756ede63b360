package yo.lib.mp.model

import core.RemoteSettings

/**
 * The remote configuration that the model reads: the settings' values and the rules built on
 * them.
 */
class YoRemoteConfig(private val settings: RemoteSettings) {
    fun getBoolean(key: String): Boolean = settings.getBoolean(key)

    fun getLong(key: String): Long = settings.getLong(key)

    fun getString(key: String): String? = settings.getString(key)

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
}
