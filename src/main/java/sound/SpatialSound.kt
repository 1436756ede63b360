package sound

import android.media.MediaPlayer
import android.media.PlaybackParams
import kotlin.math.max
import kotlin.math.min

/**
 * A sound placed in the scene: pan -1 (left) to 1 (right) and volume 0 to 1 set the two channels'
 * volumes. It plays from start() until stop(), except while paused.
 */
class SpatialSound(private val player: MediaPlayer) {
    private var pan = 0f
    private var volume = 1f
    private var isStarted = false
    private var isPaused = false

    /**
     * The engine's volume, over [volume].
     */
    internal var masterVolume = 1f
        set(value) {
            field = value
            applyVolume()
        }

    /**
     * Playback speed, 1 for normal; it also raises the pitch.
     */
    var speed = 1f
        set(value) {
            field = value
            // Only applied while playing, because setting a speed on a player that is not playing
            // may start it. start() applies it after player.start().
            if (player.isPlaying) applySpeed()
        }

    fun setPan(pan: Float) {
        this.pan = max(-1f, min(1f, pan))
        applyVolume()
    }

    fun setVolume(volume: Float) {
        this.volume = volume
        applyVolume()
    }

    fun start() {
        isStarted = true
        applyVolume()
        // While paused, start() only marks the sound as started, and setPaused(false) starts the
        // player.
        if (!isPaused) {
            player.start()
            applySpeed()
        }
    }

    /**
     * The same as [start], under the name the sound previews use.
     */
    fun play() = start()

    /**
     * Stops the sound; it may start again.
     */
    fun stop() {
        if (!isStarted) return
        isStarted = false
        player.stop()
        // A stopped MediaPlayer must be prepared again before start() can play it, so a later
        // start() works.
        player.prepare()
    }

    fun setPaused(paused: Boolean) {
        // The paused state is kept even before start(), so a sound started while paused waits.
        if (isPaused == paused) return
        isPaused = paused
        if (!isStarted) return
        if (paused) player.pause() else player.start()
    }

    private fun applyVolume() {
        val level = masterVolume * volume
        // The far channel fades linearly with pan; the near one stays full. With pan 0.5 and level
        // 0.8: left 0.4, right 0.8.
        player.setVolume(level * min(1f, 1f - pan), level * min(1f, 1f + pan))
    }

    private fun applySpeed() {
        player.playbackParams = PlaybackParams().setSpeed(speed)
    }
}
