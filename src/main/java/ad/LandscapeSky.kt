package ad

import kotlin.math.roundToInt
import rs.lib.mp.color.ColorTransformUtil
import yo.lib.mp.gl.landscape.core.LightModel

/**
 * The light that the sky gives a landscape at its moment, as a colour (0xRRGGBB) a photo of the
 * landscape is multiplied by: the light model's light for a thing with no air before it. update()
 * reads it again after the moment changed.
 */
class LandscapeSky(private val lightModel: LightModel) {
    private val ct = ColorTransformUtil.create()
    private var color = 0

    init {
        update()
    }

    fun getColor(): Int = color

    fun update() {
        // A NaN distance and no layer give the light for a thing with no air before it.
        lightModel.updateColorTransform(ct, Float.NaN, null)
        // Each multiplier becomes a byte, e.g. 1.0, 0.5 and 0.0 give 0xFF8000.
        color = (channel(ct[0]) shl 16) or (channel(ct[1]) shl 8) or channel(ct[2])
    }

    /**
     * Multipliers outside 0..1 are clamped to a byte.
     */
    private fun channel(multiplier: Float): Int = (multiplier * 255).roundToInt().coerceIn(0, 255)
}
