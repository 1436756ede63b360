package x6

/**
 * The name the TV settings steps use for [Translator].
 */
object Localizer {
    @JvmStatic
    fun get(key: String): String = Translator.translate(key)

    @JvmStatic
    fun translate(key: String): String = Translator.translate(key)

    /**
     * The English pattern is the key: it is translated first and {0} filled in after, so a
     * translation must keep {0}.
     */
    @JvmStatic
    fun format(pattern: String, vararg args: Any?): String = Translator.format(pattern, *args)

    /**
     * The body of a trial dialog: how long a landscape can be tried.
     */
    @JvmStatic
    fun getTrialMessage(days: Int): String = Translator.format("You can try a landscape for {0} days.", days)

    /**
     * The body of the dialog about a landscape unlocked for a while.
     */
    @JvmStatic
    fun getUnlockedMessage(days: Int): String = Translator.format("It is yours for {0} days.", days)
}
