package animation

import android.os.SystemClock
import rs.lib.mp.pixi.DisplayObject

/**
 * Moves a display object's y from where it is to the target, evenly over the duration, a step
 * each frame on the object's thread.
 */
class Tween(private val target: DisplayObject) {
    private var duration = 0L
    private var from = 0f
    private var to = 0f
    private var startTime = 0L
    private var running = false

    /**
     * Share of the duration elapsed, capped at 1, e.g. 100 ms into 400 ms is 0.25; a duration of 0
     * or less jumps straight to the target.
     */
    private val step: () -> Unit = {
        val share = if (duration <= 0) 1f else ((SystemClock.uptimeMillis() - startTime).toFloat() / duration).coerceAtMost(1f)
        target.y = from + (to - from) * share
        if (share < 1f) target.threadController.postDelayed(next, FRAME_MS) else running = false
    }
    /**
     * A step posted before cancel() does nothing once running is false.
     */
    private val next: () -> Unit = { if (running) step() }

    fun setDuration(ms: Long) {
        duration = ms
    }

    fun setTarget(y: Float) {
        to = y
    }

    fun isRunning(): Boolean = running

    fun start() {
        // The tween starts from wherever the object is now.
        from = target.y
        startTime = SystemClock.uptimeMillis()
        running = true
        step()
    }

    fun cancel() {
        running = false
        target.threadController.cancelLambda(next)
    }

    private companion object {
        const val FRAME_MS = 16L
    }
}
