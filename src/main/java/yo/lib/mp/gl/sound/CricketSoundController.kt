package yo.lib.mp.gl.sound

import rs.lib.mp.interpolator.Interpolator
import rs.lib.mp.interpolator.InterpolatorPoint

/**
 * Crickets: they start at dusk and are loudest at night once the sun is 6 degrees down, the more
 * the warmer it is (none below 12 °C, all from 22 °C; an unknown temperature does not stop them),
 * and keep silent in rain or snow.
 */
class CricketSoundController(private val soundManager: SoundManager) {
    fun update() {
        val temperature = soundManager.temperature
        val warmth = if (temperature.isNaN()) 1f else WARMTH.get(temperature)
        // Any precipitation, even light, silences them fully; birds only quiet down.
        val dry = soundManager.precipitation == 0f
        soundManager.setVolume(NAME, if (dry) NIGHT.get(soundManager.sunElevation.toFloat()) * warmth else 0f)
    }

    private companion object {
        const val NAME = "crickets"

        /**
         * Volume by sun elevation, degrees.
         */
        val NIGHT = Interpolator(arrayOf(InterpolatorPoint(-6f, 1f), InterpolatorPoint(2f, 0f)))

        /**
         * Share of the volume by temperature, degrees Celsius.
         */
        val WARMTH = Interpolator(arrayOf(InterpolatorPoint(12f, 0f), InterpolatorPoint(22f, 1f)))
    }
}
