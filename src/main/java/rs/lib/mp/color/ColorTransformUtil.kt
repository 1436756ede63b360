package rs.lib.mp.color

/**
 * Colour transforms as arrays of 8 floats: red, green, blue and alpha multipliers, then what is
 * added to each channel afterwards (0..1).
 */
object ColorTransformUtil {
    /**
     * The identity transform: multiply by 1, add 0.
     */
    @JvmStatic
    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    @JvmStatic
    fun copy(source: FloatArray, target: FloatArray) {
        // Copies only the first 8 floats; target must hold at least 8, or copyInto throws.
        source.copyInto(target, 0, 0, 8)
    }
}
