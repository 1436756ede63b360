package photoedit

/**
 * How the sky mask's edge is blurred: the mask is scaled by [scale] and blurred over [radius]
 * pixels at that scale.
 */
class BlurParams(private var radius: Float, private var scale: Float) {
    fun getRadius(): Float = radius

    fun setRadius(value: Float) {
        radius = value
    }

    fun getScale(): Float = scale

    fun setScale(value: Float) {
        scale = value
    }
}
