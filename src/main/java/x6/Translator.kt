package x6

import java.text.DateFormatSymbols
import android.text.TextUtils
import android.view.View
import java.util.Locale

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

    @JvmStatic
    fun get(key: String): String = translate(key)

    /**
     * The translation of [pattern] with "{0}", "{1}"... replaced by [args] in order.
     */
    @JvmStatic
    fun format(pattern: String, vararg args: Any?): String {
        // Translated first, so the placeholders of the translation are the ones filled.
        var text = translate(pattern)
        // E.g. with no translation, format("{0} of {1}", 3, 5) gives "3 of 5"; a null argument
        // gives "null", and a placeholder without an argument stays as written.
        args.forEachIndexed { i, arg -> text = text.replace("{$i}", arg.toString()) }
        return text
    }

    /**
     * The names of the days of the week in the current language, Sunday first.
     */
    @JvmStatic
    fun weekdayNames(): Array<String> = DateFormatSymbols.getInstance(getCurrentLocale()).weekdays.copyOfRange(1, 8)

    /**
     * The names of the months in the current language, January first.
     */
    @JvmStatic
    fun monthNames(): Array<String> = DateFormatSymbols.getInstance(getCurrentLocale()).months.copyOfRange(0, 12)

    /**
     * The device's default locale, read on each call, so a change of language shows at once.
     */
    @JvmStatic
    fun getCurrentLocale(): Locale = Locale.getDefault()

    @JvmStatic
    fun currentLocale(): Locale = getCurrentLocale()

    /**
     * The current language is written right to left.
     */
    @JvmStatic
    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(getCurrentLocale()) == View.LAYOUT_DIRECTION_RTL

    /**
     * The language code of [locale] as servers take it, in its current form ("he", not "iw").
     */
    @JvmStatic
    fun toLanguage(locale: Locale): String = locale.toLanguageTag().substringBefore('-')

    /**
     * Same as toLanguage: e.g. "pt-BR" gives "pt"; a tag without '-' comes back whole.
     */
    @JvmStatic
    fun languageCode(locale: Locale): String = toLanguage(locale)

    /**
     * The current language is Russian.
     */
    @JvmStatic
    fun isRussianLocale(): Boolean = toLanguage(getCurrentLocale()) == "ru"

    /**
     * Facebook is blocked where the user is, so its link is not offered: in Russia.
     */
    @JvmStatic
    fun isFacebookBlocked(): Boolean = getCurrentLocale().country == "RU"
}
