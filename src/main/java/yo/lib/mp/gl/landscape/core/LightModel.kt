package yo.lib.mp.gl.landscape.core

import kotlin.math.sqrt
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The daylight a moment gives a landscape, from the sun's elevation: luminance 1 with the sun 10°
 * up, 0.7 at sunset, 0.35 at civil dusk (6° below the horizon, when night begins) and 0.15 from
 * 12° below on. Far things also take the colour of the air between them and the viewer.
 */
class LightModel(private val momentModel: MomentModel) {
    /**
     * Linear between the listed points, so the pieces meet without a jump: the value at the bottom
     * of each band equals the top of the next.
     */
    fun getLuminance(): Float {
        val elevation = momentModel.astro.sunMoonState.sunPosition.elevation.toFloat()
        return when {
            elevation >= 10 -> 1f
            // From 0.7 at the horizon to 1 at 10°, e.g. 0.85 at 5°.
            elevation >= 0 -> 0.7f + 0.3f * elevation / 10
            // From 0.35 at -6° to 0.7 at the horizon, e.g. 0.525 at -3°.
            elevation >= -6 -> 0.35f + 0.35f * (elevation + 6) / 6
            // From 0.15 at -12° to 0.35 at -6°, e.g. 0.25 at -9°.
            elevation >= -12 -> 0.15f + 0.2f * (elevation + 12) / 6
            else -> 0.15f
        }
    }

    /**
     * The same -6° where getLuminance leaves its dusk band, so night begins at luminance 0.35.
     */
    fun isNight(): Boolean = momentModel.astro.sunMoonState.sunPosition.elevation < -6

    /**
     * Fills [ct] with the light for a thing [distance] units away (NaN or 0 for no air between):
     * the thing's colour times the luminance, mixed with the air's colour the farther it is. The
     * "light" layer is what shines by itself (lit windows, neon), not darkened at night; "snow"
     * keeps more of its brightness in the dark.
     */
    fun updateColorTransform(ct: FloatArray, distance: Float, layer: String?) {
        val luminance = getLuminance()
        val light = when (layer) {
            "light" -> 1f
            "snow" -> sqrt(luminance)
            else -> luminance
        }
        // Grows toward MAX_HAZE without reaching it. For example, 2000 units give 2000 / 4000 *
        // 0.5 = 0.25.
        val haze = if (distance.isNaN() || distance <= 0) 0f else distance / (distance + HAZE_DISTANCE) * MAX_HAZE
        for (i in 0..2) {
            // Indices 0-2 multiply the thing's colour and 4-6 add the air's. The air term keeps
            // luminance even for "light", so a far lit window still fades into dark air.
            ct[i] = light * (1 - haze)
            ct[4 + i] = AIR_COLOR[i] * luminance * haze
        }
        // Alpha is passed through unchanged, with no offset.
        ct[3] = 1f
        ct[7] = 0f
    }

    private companion object {
        const val HAZE_DISTANCE = 2000f
        const val MAX_HAZE = 0.5f
        val AIR_COLOR = floatArrayOf(0.65f, 0.75f, 0.9f)
    }
}
