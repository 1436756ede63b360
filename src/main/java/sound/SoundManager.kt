package sound

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * The app's sound engine over Android's MediaPlayer: it makes looping sounds of the raw sound
 * resources by name, lets one go on release() and all that are left on dispose(). While paused,
 * the sounds playing wait and go on when it resumes.
 */
class SoundManager(private val context: Context) {
    private val players = HashMap<SpatialSound, MediaPlayer>()
    private val pausedPlayers = ArrayList<MediaPlayer>()

    /**
     * The engine's name, for the log.
     */
    var name = "sound"
        private set

    constructor(context: Context, name: String) : this(context) {
        this.name = name
    }

    /**
     * A looping sound of the raw resource [name], ready to start.
     */
    fun createSound(name: String): SpatialSound {
        val player = MediaPlayer()
        player.setDataSource(context, Uri.parse("android.resource://${context.packageName}/raw/$name"))
        player.isLooping = true
        player.prepare()
        val sound = SpatialSound(player)
        players[sound] = player
        return sound
    }

    /**
     * Stops the sound and frees its player.
     */
    fun release(sound: SpatialSound) {
        val player = players.remove(sound) ?: return
        pausedPlayers.remove(player)
        player.release()
    }

    fun setPaused(paused: Boolean) {
        if (paused) {
            for (player in players.values) {
                if (!player.isPlaying) continue
                player.pause()
                pausedPlayers.add(player)
            }
            return
        }
        for (player in pausedPlayers) player.start()
        pausedPlayers.clear()
    }

    fun dispose() {
        for (player in players.values) player.release()
        players.clear()
        pausedPlayers.clear()
    }

    override fun toString(): String = "SoundManager($name)"
}
