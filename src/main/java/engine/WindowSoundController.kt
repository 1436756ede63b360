package engine

import sound.SoundManager

/**
 * The sounds of a window's landscape, played by the app's sound engine.
 */
class WindowSoundController(private val engine: SoundManager) {
    fun setVolume(volume: Float) {
        engine.volume = volume
    }

    fun dispose() {
        // The controller owns the engine: disposing it disposes the SoundManager passed in.
        engine.dispose()
    }
}
