package text

/**
 * Kotlin's == on nullable strings is a null-safe equals, so this covers the null cases.
 */
object TextUtil {
    /**
     * True when both are null or both hold the same text.
     */
    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = a == b

    /**
     * Removes the indent shared by all non-blank lines and a blank first and last line.
     */
    @JvmStatic
    fun trimIndent(text: String): String = text.trimIndent()
}
