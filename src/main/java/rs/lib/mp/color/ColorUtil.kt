package rs.lib.mp.color

/**
 * Channels of a packed 0xRRGGBB colour, each 0..255.
 */
object ColorUtil {
    fun red(color: Int): Int = color shr 16 and 0xFF

    fun green(color: Int): Int = color shr 8 and 0xFF

    fun blue(color: Int): Int = color and 0xFF

    /**
     * The colour made darker by a negative [amount] (-1 gives black) or lighter by a positive one
     * (1 gives white).
     */
    fun adjustBrightness(color: Int, amount: Float): Int {
        fun adjust(channel: Int): Int {
            // Example: channel 200 with -0.5 gives 100; with 0.5 it gives 227.
            val value = if (amount < 0) channel * (1 + amount) else channel + (255 - channel) * amount
            return value.toInt().coerceIn(0, 255)
        }
        // The alpha bits of [color] are dropped.
        return (adjust(red(color)) shl 16) or (adjust(green(color)) shl 8) or adjust(blue(color))
    }
}
