package yo.lib.mp.gl.sound

import rs.lib.mp.interpolator.Interpolator
import rs.lib.mp.interpolator.InterpolatorPoint

/**
 * Birds, two sounds: the chorus, which starts in the civil twilight and is loudest while the sun
 * is low, and the day birds, from just before sunrise on. Rain or snow quiets both, and a
 * downpour silences them.
 */
class BirdMultiSoundController(private val soundManager: SoundManager) {
    fun update() {
        val elevation = soundManager.sunElevation.toFloat()
        // A downpour (1) leaves 0, light rain (0.3) keeps 70 % of the volume.
        val weather = 1f - soundManager.precipitation
        // Chorus rises from -6° to full at -1°, holds to 5° and fades out by 15°.
        soundManager.setVolume(CHORUS, CHORUS_VOLUME.get(elevation) * weather)
        soundManager.setVolume(DAY, DAY_VOLUME.get(elevation) * weather)
    }

    private companion object {
        const val CHORUS = "birds_chorus"
        const val DAY = "birds_day"

        /**
         * Volumes by sun elevation, degrees.
         */
        val CHORUS_VOLUME = Interpolator(arrayOf(
            InterpolatorPoint(-6f, 0f), InterpolatorPoint(-1f, 1f), InterpolatorPoint(5f, 1f), InterpolatorPoint(15f, 0f)
        ))
        /**
         * Day birds reach only 0.6, at 8°, quieter than the chorus at its height.
         */
        val DAY_VOLUME = Interpolator(arrayOf(InterpolatorPoint(-2f, 0f), InterpolatorPoint(8f, 0.6f)))
    }
}
