package sound

import android.media.MediaPlayer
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
        if (!isPaused) player.start()
    }

    fun stop() {
        if (!isStarted) return
        isStarted = false
        player.stop()
    }

    fun setPaused(paused: Boolean) {
        if (isPaused == paused) return
        isPaused = paused
        if (!isStarted) return
        if (paused) player.pause() else player.start()
    }

    private fun applyVolume() {
        player.setVolume(volume * min(1f, 1f - pan), volume * min(1f, 1f + pan))
    }
}
