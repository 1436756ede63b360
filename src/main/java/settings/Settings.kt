package settings

import yo.lib.mp.model.database.MpOptionsDatabaseAccess

/**
 * String settings, one a row of the options table under the store's key prefix. Every read goes
 * to the database, so a value written is what the next launch reads.
 */
abstract class Settings(private val prefix: String) {
    /**
     * The overloads give Java a getString(key) too. A missing row, or a null text, gives default.
     */
    @JvmOverloads
    fun getString(key: String, default: String? = null): String? =
        MpOptionsDatabaseAccess.db.optionsQueries.get(prefix + key).executeAsOneOrNull()?.text ?: default

    fun setString(key: String, value: String) {
        MpOptionsDatabaseAccess.db.optionsQueries.put(prefix + key, value)
    }

    /**
     * The row stays with a null text, which reads as missing.
     */
    fun remove(key: String) {
        MpOptionsDatabaseAccess.db.optionsQueries.put(prefix + key, null)
    }
}
