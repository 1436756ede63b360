package sound

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import core.Log

/**
 * The app's sound engine over Android's MediaPlayer: it makes looping sounds of the raw sound
 * resources by name, lets one go on release() and all that are left on dispose(). While paused,
 * the sounds playing wait and go on when it resumes.
 */
class SoundManager(private val context: Context, private val name: String) {
    /**
     * Keyed by sound so release() can find its player. pausedPlayers holds only the players that
     * setPaused(true) found playing, so resuming starts exactly those.
     */
    private val players = HashMap<SpatialSound, MediaPlayer>()
    private val pausedPlayers = ArrayList<MediaPlayer>()

    /**
     * An engine named "sound" in the log.
     */
    constructor(context: Context) : this(context, "sound")

    /**
     * The volume of all the engine's sounds, 0 to 1, over each sound's own.
     */
    var volume = 1f
        set(value) {
            field = value
            for (sound in players.keys) sound.masterVolume = value
        }

    /**
     * A looping sound of the raw resource [name], ready to start.
     */
    fun createSound(name: String): SpatialSound {
        val player = MediaPlayer()
        // Addresses the raw resource by name in this app's package. prepare() blocks until the
        // player is ready to start.
        player.setDataSource(context, Uri.parse("android.resource://${context.packageName}/raw/$name"))
        player.isLooping = true
        player.prepare()
        player.setVolume(volume, volume)
        val sound = SpatialSound(player)
        sound.masterVolume = volume
        Log.debug(this.name, "created sound $name")
        players[sound] = player
        return sound
    }

    /**
     * Stops the sound and frees its player.
     */
    fun release(sound: SpatialSound) {
        // A sound not made here, or already released, is ignored.
        val player = players.remove(sound) ?: return
        // Taken off the paused list too, or a later resume would start a released player.
        pausedPlayers.remove(player)
        player.release()
    }

    /**
     * Sounds that were not playing when paused stay as they are on resume. A second pause adds
     * only the players still playing.
     */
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

    /**
     * Stops all the engine's sounds.
     */
    fun stop() {
        for (sound in players.keys) sound.stop()
    }

    /**
     * Releases every player and forgets all sounds and paused players.
     */
    fun dispose() {
        for (player in players.values) player.release()
        players.clear()
        pausedPlayers.clear()
    }

    override fun toString(): String = "SoundManager($name)"
}
