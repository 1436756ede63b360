package x6

/**
 * Translates the app's UI strings, which are written as English keys, into the current language.
 */
object Translator {
    /**
     * Translations of the current language by English key; empty until a language is loaded.
     */
    private val translations = HashMap<String, String>()

    /**
     * Returns the translation of [key], or [key] itself when no translation is known.
     */
    @JvmStatic
    fun translate(key: String): String = translations[key] ?: key

}
