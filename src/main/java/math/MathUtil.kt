package math

object MathUtil {
    /**
     * [value] taken from the range [from1]..[from2] to the same place in [to1]..[to2]; values
     * outside the first range give its ends' values. For example map(4, 3, 5, 0, 1) is 0.5.
     */
    @JvmStatic
    fun map(value: Float, from1: Float, from2: Float, to1: Float, to2: Float): Float {
        // A reversed source range works too; equal from1 and from2 give NaN.
        val share = ((value - from1) / (from2 - from1)).coerceIn(0f, 1f)
        return to1 + (to2 - to1) * share
    }
}
