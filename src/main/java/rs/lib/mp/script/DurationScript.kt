package rs.lib.mp.script

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import time.Ticker

/**
 * After start it tracks elapsed time and then it finishes
 */
class DurationScript(duration: Long = 1000L) : Script() {
    /**
     * Duration is in the same units as the tick deltas; the script finishes once their sum reaches
     * it.
     */
    var duration = duration
    private var elapsed = 0L

    override fun doFinish() {
        // This removes the script's own listener; Script.finish() separately removes the base
        // listener.
        this.ticker?.let {
            it.onTick.remove(tickListener)
        }
    }

    override var ticker: Ticker?
        get() = super.ticker
        set(value) {
            super.ticker = value
            // A new ticker is subscribed only if playing and running; otherwise doStart() or the
            // isPlay setter subscribes later.
            if (this.isPlay) {
                value?.let {
                    if (this.isRunning) {
                        it.onTick.add(tickListener)
                    }
                }
            }
        }

    override var isPlay: Boolean
        get() = super.isPlay
        set(value) {
            if (super.isPlay == value) return
            super.isPlay = value
            val t = ticker
            // Pausing unsubscribes from the ticker, so no time builds up while paused.
            if (value) {
                t?.let {
                    if (isRunning) {
                        it.onTick.add(tickListener)
                    }
                }
            } else {
                t?.let {
                    it.onTick.remove(tickListener)
                }
            }
        }

    override fun doStart() {
        // Elapsed time resets on every start, so a restart runs the whole duration again.
        this.elapsed = 0L
        val t = this.ticker
        if (this.isPlay && t != null) {
            t.onTick.add(tickListener)
        }
    }

    override fun doTick(elapsed: Long) {
        this.elapsed += elapsed
        // Any overshoot is not carried over; with duration 1000 and ticks of 600, it finishes at
        // 1200.
        if (this.elapsed >= duration) {
            this.finish()
        }
    }

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            val t = ticker ?: throw IllegalStateException("Required value was null.")
            tick(t.delta)
        }
    }
}
