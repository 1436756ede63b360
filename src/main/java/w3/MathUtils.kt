package w3

/**
 * Rounding.
 */
object MathUtils {
    /**
     * The nearest whole number, halves rounded up.
     */
    @JvmStatic
    fun roundToInt(value: Float): Int = Math.round(value)
}
