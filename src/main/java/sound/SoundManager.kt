package sound

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * The app's sound engine over Android's MediaPlayer: it makes looping sounds of the raw sound
 * resources by name, lets one go on release() and all that are left on dispose().
 */
class SoundManager(private val context: Context) {
    private val players = HashMap<SpatialSound, MediaPlayer>()

    /**
     * The volume of every sound, from 0 to 1.
     */
    var volume = 1f
        set(value) {
            field = value
            for (player in players.values) player.setVolume(value, value)
        }

    /**
     * A looping sound of the raw resource [name], ready to start.
     */
    fun createSound(name: String): SpatialSound {
        val player = MediaPlayer()
        player.setDataSource(context, Uri.parse("android.resource://${context.packageName}/raw/$name"))
        player.isLooping = true
        player.prepare()
        player.setVolume(volume, volume)
        val sound = SpatialSound(player)
        players[sound] = player
        return sound
    }

    /**
     * Stops the sound and frees its player.
     */
    fun release(sound: SpatialSound) {
        players.remove(sound)?.release()
    }

    fun dispose() {
        for (player in players.values) player.release()
        players.clear()
    }
}
