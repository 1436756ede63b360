/*
 * Passes every call straight to Translator, so each name gives the same result as Translator's own
 * method.
 */
package x6

import java.util.Locale

/**
 * The name most screens use for [Translator].
 */
object Localization {
    /**
     * get, translate and localize all return Translator.translate: a key with no translation comes
     * back as it is.
     */
    @JvmStatic
    fun get(key: String): String = Translator.translate(key)

    @JvmStatic
    fun translate(key: String): String = Translator.translate(key)

    @JvmStatic
    fun localize(key: String): String = Translator.translate(key)

    @JvmStatic
    fun format(pattern: String, vararg args: Any?): String = Translator.format(pattern, *args)

    @JvmStatic
    fun getCurrentLocale(): Locale = Translator.getCurrentLocale()

    @JvmStatic
    fun toLanguage(locale: Locale): String = Translator.toLanguage(locale)
}
