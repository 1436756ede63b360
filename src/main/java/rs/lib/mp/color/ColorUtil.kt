package rs.lib.mp.color

/**
 * Channels of a packed 0xRRGGBB colour, each 0..255.
 */
object ColorUtil {
    fun red(color: Int): Int = color shr 16 and 0xFF

    fun green(color: Int): Int = color shr 8 and 0xFF

    fun blue(color: Int): Int = color and 0xFF
}
