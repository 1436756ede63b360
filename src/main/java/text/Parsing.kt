package text

/**
 * Reads numbers from text that may not hold one.
 */
object Parsing {
    /**
     * The decimal integer in [text] (surrounding blanks allowed); null when there is none.
     */
    @JvmStatic
    fun parseLong(text: String): Long? = text.trim().toLongOrNull()
}
