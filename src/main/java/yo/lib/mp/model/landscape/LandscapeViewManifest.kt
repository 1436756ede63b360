package yo.lib.mp.model.landscape

/**
 * A landscape manifest's description of one view; so far how the edge of a photo landscape's sky
 * mask is blurred: the radius and the scale the mask is blurred at, both NaN for no blur.
 */
class LandscapeViewManifest {
    private var maskBlurRadius = Float.NaN
    private var maskBlurScale = Float.NaN
    private var isSealed = false

    fun getMaskBlurRadius(): Float = maskBlurRadius

    fun setMaskBlurRadius(value: Float) {
        checkNotSealed()
        maskBlurRadius = value
    }

    fun getMaskBlurScale(): Float = maskBlurScale

    fun setMaskBlurScale(value: Float) {
        checkNotSealed()
        maskBlurScale = value
    }

    /**
     * Back to no blur.
     */
    fun resetMaskBlur() {
        setMaskBlurRadius(Float.NaN)
        setMaskBlurScale(Float.NaN)
    }

    fun assign(view: LandscapeViewManifest) {
        setMaskBlurRadius(view.maskBlurRadius)
        setMaskBlurScale(view.maskBlurScale)
    }

    fun seal() {
        isSealed = true
    }

    private fun checkNotSealed() {
        check(!isSealed) { "LandscapeViewManifest is sealed" }
    }

    override fun toString() = "LandscapeViewManifest(maskBlurRadius=$maskBlurRadius, maskBlurScale=$maskBlurScale)"
}
