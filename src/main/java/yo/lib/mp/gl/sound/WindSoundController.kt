package yo.lib.mp.gl.sound

import rs.lib.mp.interpolator.Interpolator
import rs.lib.mp.interpolator.InterpolatorPoint
import wind.WindModel

/**
 * The sound of the wind: heard from a breeze of 2 m/s, louder as the wind blows harder, full in a
 * gale of 15 m/s; silent while not [enabled].
 */
class WindSoundController(private val soundManager: SoundManager, private val windModel: WindModel) {
    @JvmField
    var enabled = true

    fun update() {
        // Disabling sets volume 0, which makes the manager release the player.
        soundManager.setVolume(NAME, if (enabled) VOLUME.get(windModel.speed) else 0f)
    }

    fun dispose() {
        // Volume 0 lets the wind's player go in the manager.
        soundManager.setVolume(NAME, 0f)
    }

    private companion object {
        const val NAME = "wind"

        /**
         * Volume by wind speed.
         */
        val VOLUME = Interpolator(arrayOf(InterpolatorPoint(2f, 0f), InterpolatorPoint(15f, 1f)))
    }
}
