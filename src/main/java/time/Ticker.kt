package time

import android.os.SystemClock
import core.ThreadHub
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream

/**
 * The frame clock: while started it fires onTick about every period ms on the thread that
 * created it; delta is the time since the previous tick. Its timer queue runs delayed events on
 * this clock.
 */
class Ticker(private val period: Long) {
    @JvmField
    val onTick = EventStream<Event>()
    var delta = 0L
        private set
    /**
     * Ticks run on the thread that built the ticker, or on the main thread when that thread has no
     * controller.
     */
    private val controller = ThreadHub.currentController() ?: ThreadHub.getMainThread()
    private var isStarted = false
    private var lastTime = 0L
    private val timerQueue = TimerQueue()

    private val tick: () -> Unit = {
        val now = SystemClock.uptimeMillis()
        delta = now - lastTime
        lastTime = now
        schedule()
        onTick.dispatch(Event("tick"))
        timerQueue.advance(delta)
    }

    fun getTimerQueue(): TimerQueue = timerQueue

    fun start() {
        if (isStarted) return
        isStarted = true
        // lastTime is reset, so the first delta after start() leaves out the time spent stopped.
        lastTime = SystemClock.uptimeMillis()
        schedule()
    }

    fun stop() {
        isStarted = false
        controller.cancelLambda(tick)
    }

    private fun schedule() {
        controller.postDelayed(tick, period)
    }
}
