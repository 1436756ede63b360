package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject

/**
 * A landscape manifest's description of one view: how the edge of a photo landscape's sky mask is
 * blurred (the radius and the scale the mask is blurred at, both NaN for no blur), and the depth
 * and parallax maps the view has, if any.
 */
class LandscapeViewManifest {
    private var maskBlurRadius = Float.NaN
    private var maskBlurScale = Float.NaN
    /**
     * Once set there is no way back: every setter then throws IllegalStateException, while the
     * getters keep working.
     */
    private var isSealed = false

    /**
     * The description of the view's depth map (depth_map.jpg); null when it has none.
     */
    var depthInfo: JsonObject? = null
        set(value) {
            checkNotSealed()
            field = value
        }

    /**
     * The description of the view's parallax map (parallax_map.jpg); null when it has none.
     */
    var parallaxInfo: JsonObject? = null
        set(value) {
            checkNotSealed()
            field = value
        }

    /**
     * Reads "depthInfo" and "parallaxInfo"; missing keys keep the current values.
     */
    fun readJson(json: JsonObject) {
        (json["depthInfo"] as? JsonObject)?.let { depthInfo = it }
        (json["parallaxInfo"] as? JsonObject)?.let { parallaxInfo = it }
    }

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
        // On a sealed manifest this throws before either value changes.
        setMaskBlurRadius(Float.NaN)
        setMaskBlurScale(Float.NaN)
    }

    /**
     * Copies through the setters, so assigning into a sealed manifest throws before anything
     * changes. The JSON objects are shared, not copied.
     */
    fun assign(view: LandscapeViewManifest) {
        setMaskBlurRadius(view.maskBlurRadius)
        setMaskBlurScale(view.maskBlurScale)
        depthInfo = view.depthInfo
        parallaxInfo = view.parallaxInfo
    }

    /**
     * After this, readJson with a present key, resetMaskBlur and assign throw as well.
     */
    fun seal() {
        isSealed = true
    }

    private fun checkNotSealed() {
        check(!isSealed) { "LandscapeViewManifest is sealed" }
    }

    override fun toString() = "LandscapeViewManifest(maskBlurRadius=$maskBlurRadius, maskBlurScale=$maskBlurScale, depthInfo=$depthInfo, parallaxInfo=$parallaxInfo)"
}
