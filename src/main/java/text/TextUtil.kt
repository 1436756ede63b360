package text

object TextUtil {
    /**
     * Removes the indent shared by all non-blank lines and a blank first and last line.
     */
    @JvmStatic
    fun trimIndent(text: String): String = text.trimIndent()

    /**
     * Equal texts, or both null.
     */
    @JvmStatic
    fun areEqual(a: String?, b: String?): Boolean = a == b
}
