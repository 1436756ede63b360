package x6

/**
 * The name the TV settings steps use for [Translator].
 */
object Localizer {
    @JvmStatic
    fun get(key: String): String = Translator.translate(key)

    @JvmStatic
    fun translate(key: String): String = Translator.translate(key)

    @JvmStatic
    fun format(pattern: String, vararg args: Any?): String = Translator.format(pattern, *args)
}
