package time

import core.ThreadHub
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream

/**
 * Fires onTick every delay ms on the thread that created it, repeatCount times (0: until
 * stopped). It ticks while started and playing; pausing keeps the count.
 */
class Timer @JvmOverloads constructor(private var delay: Long, private val repeatCount: Int = 0) {
    @JvmField
    val onTick = EventStream<Event>()
    /**
     * Ticks run on the creating thread, or on the main thread when that thread has no controller.
     */
    private val controller = ThreadHub.currentController() ?: ThreadHub.getMainThread()
    private var isStarted = false
    private var isPlay = true
    private var count = 0

    private val tick: () -> Unit = {
        count++
        if (repeatCount in 1..count) isStarted = false else schedule()
        onTick.dispatch(Event("tick"))
    }

    fun start() {
        if (isStarted) return
        isStarted = true
        schedule()
    }

    /**
     * The count is kept; reset() clears it.
     */
    fun stop() {
        isStarted = false
        controller.cancelLambda(tick)
    }

    /**
     * Starts the count again; a running timer waits a whole delay from now.
     */
    fun reset() {
        count = 0
        controller.cancelLambda(tick)
        // schedule() only posts while started and playing, so on a stopped or unplayed timer this
        // only clears the count.
        schedule()
    }

    /**
     * Takes effect at the next scheduling. A tick already posted keeps its old delay.
     */
    fun setDelay(delay: Long) {
        this.delay = delay
    }

    fun setPlay(value: Boolean) {
        if (isPlay == value) return
        isPlay = value
        // On resume, the timer waits a whole delay, not the time that was left.
        if (value) schedule() else controller.cancelLambda(tick)
    }

    /**
     * The same as [setPlay].
     */
    fun setTicking(value: Boolean) = setPlay(value)

    private fun schedule() {
        if (isStarted && isPlay) controller.postDelayed(tick, delay)
    }
}
