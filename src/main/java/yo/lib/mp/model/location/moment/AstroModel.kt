/*
 * Holds the sun and moon state for one moment; update() refreshes the moon's illumination and the
 * sun's position from a place and time.
 */
package yo.lib.mp.model.location.moment

import astro.MoonPhaseCalculator
import astro.SunMoonState

/**
 * The sky at the moment of a [MomentModel].
 */
class AstroModel {
    @JvmField
    val sunMoonState = SunMoonState()

    internal fun update(latitude: Double, longitude: Double, time: Long) {
        sunMoonState.moonPhase = MoonPhaseCalculator.getIllumination(time)
        sunMoonState.sunPosition.update(latitude, longitude, time)
    }
}
