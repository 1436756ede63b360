package math

import kotlin.math.abs

/**
 * NaN - NaN is NaN, never below 1e-6, hence the separate NaN test.
 */
object FloatUtil {
    /**
     * Equal within 1e-6; two NaNs are equal too, so an unset size compares equal to an unset one.
     */
    @JvmStatic
    fun isEqual(a: Float, b: Float): Boolean = abs(a - b) < 1e-6f || (a.isNaN() && b.isNaN())
}
