/*
 * A script whose timer ticks drive onTick for subclasses. The timer period is scaled by
 * Config.timeScale. Start, finish and play changes keep the timer running only while the script is
 * both running and playing.
 */
package rs.lib.mp.script

import core.Config
import core.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import time.Timer

/**
 * Script driven by an internal timer that runs while the script is playing and running
 */
open class TimerScript(period:Long = 33L) : Script() {
    /**
     * The period is scaled once at construction: 33 ms with a timeScale of 2 gives a 66 ms timer.
     */
    @JvmField
    var timer = Timer((period * Config.timeScale).toLong())
    @JvmField
    protected var intervals = 0L

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            onTick(e)
        }
    }

    /**
     * Implements timer based dynamics
     */
    protected open fun onTick(e: Event) {

    }

    /**
     * The timer runs only while the script is both playing and running, and it stops in every
     * other case.
     */
    private fun updateTimerState() {
        if (this.isPlay && this.isRunning) {
            this.timer.start()
        } else {
            this.timer.stop()
        }
    }

    override var isPlay: Boolean
        get() = super.isPlay
        set(value) {
            // When the value is unchanged, the setter returns early, so the timer state updates
            // only on a real change.
            if (super.isPlay == value) return
            super.isPlay = value
            updateTimerState()
        }

    override fun start() {
        super.start()
        // This is called after super.start() has set isRunning, so a playing script starts its
        // timer here.
        updateTimerState()
        timer.onTick.add(tickListener)
    }

    override fun finish() {
        // The running check comes before the timer is touched, so a finish() call on a script that
        // is not running leaves the timer alone.
        if (!this.isRunning) {
            Log.warning("TimerScript.finish(), unexpected call, the script is not running");
            return
        }
        this.timer.stop()
        this.timer.onTick.remove(tickListener)
        super.finish()
    }
}
