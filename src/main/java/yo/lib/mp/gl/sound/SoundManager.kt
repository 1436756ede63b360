package yo.lib.mp.gl.sound

import ad.LandscapeContext
import sound.SpatialSound
import time.Clock

/**
 * The sounds of one landscape, played on the app's sound [engine]: looping sounds by name, each
 * at the volume its controller sets and let go while silent, all paused while the landscape does
 * not play. update() reads from the landscape [context] what the controllers follow: the sun's
 * elevation, the temperature and how hard it rains or snows.
 */
class SoundManager(private val engine: sound.SoundManager, private val context: LandscapeContext) {
    /**
     * The manager's clock; an owner may give it one of its own.
     */
    @JvmField
    var clock = Clock()

    /**
     * Degrees above the horizon.
     */
    var sunElevation = 0.0
        private set

    /**
     * Degrees Celsius; NaN while the weather is unknown.
     */
    var temperature = Float.NaN
        private set

    /**
     * How hard it rains or snows: 0 when dry, 0.3 light, 0.6 regular, 1 heavy.
     */
    var precipitation = 0f
        private set

    var isPlay = false
        private set

    /**
     * Holds only sounds playing at a volume above 0; setVolume removes the others.
     */
    private val sounds = HashMap<String, SpatialSound>()

    fun update() {
        val moment = context.momentModel
        sunElevation = moment.astro.sunMoonState.sunPosition.elevation
        temperature = moment.weather.temperature
        val fall = moment.weather.precipitation
        // Any intensity other than "light" or "heavy", null included, counts as regular.
        precipitation = when {
            fall.isNo -> 0f
            fall.intensity == "light" -> 0.3f
            fall.intensity == "heavy" -> 1f
            else -> 0.6f
        }
    }

    /**
     * Plays the looping sound [name] at [volume], 0 to 1; at 0 the sound stops and its player is
     * let go.
     */
    fun setVolume(name: String, volume: Float) {
        var sound = sounds[name]
        // A silent sound is released, not kept muted; it is taken out of the map first, so the map
        // never holds a released player.
        if (volume <= 0f) {
            if (sound != null) {
                sounds.remove(name)
                engine.release(sound)
            }
            return
        }
        // A new sound takes the current play state before it starts, so it does not sound while
        // the landscape is paused.
        if (sound == null) {
            sound = engine.createSound(name)
            sounds[name] = sound
            sound.setVolume(volume)
            sound.setPaused(!isPlay)
            sound.start()
            return
        }
        sound.setVolume(volume)
    }

    /**
     * Plays or pauses all the sounds.
     */
    fun setPlay(play: Boolean) {
        // A repeated call with the same state touches no sound.
        if (isPlay == play) return
        isPlay = play
        for (sound in sounds.values) sound.setPaused(!play)
    }

    fun dispose() {
        // The players are released and forgotten; a later setVolume above 0 creates them anew.
        for (sound in sounds.values) engine.release(sound)
        sounds.clear()
    }
}
