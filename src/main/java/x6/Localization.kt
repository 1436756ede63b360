package x6

/**
 * The name most screens use for [Translator].
 */
object Localization {
    @JvmStatic
    fun translate(key: String): String = Translator.translate(key)

    @JvmStatic
    fun localize(key: String): String = Translator.translate(key)
}
