package f7

import sound.SoundManager
import sound.SpatialSound

/**
 * The app's sounds by their path in the sound library ("yolib/rain_universal1.ogg"), each shipped
 * as the raw resource of its file name.
 */
object SoundBank {
    /**
     * A looping sound of [path] on the engine [manager], ready to play.
     */
    fun load(manager: SoundManager, path: String): SpatialSound =
        manager.createSound(path.substringAfterLast('/').substringBeforeLast('.'))
}
