package util

object HashUtil {
    /**
     * Zero or more hex digits, so a lone "#" matches; formatHash(255) gives "#ff".
     */
    private val HASH = Regex("#[0-9a-fA-F]*")

    /**
     * Writes a hash code the way logs show it: "#" and its hex digits.
     */
    @JvmStatic
    fun formatHash(hash: Int): String = "#" + Integer.toHexString(hash)

    /**
     * True when [text] is a hash as [formatHash] writes it, or the start of one ("#", "#1f"):
     * such text names an object, not a place, so it counts however short it is.
     */
    @JvmStatic
    fun matches(text: String): Boolean = HASH.matches(text)
}
