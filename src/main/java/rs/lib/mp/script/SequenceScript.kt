/*
 * Runs queued scripts one after another, each optionally after a delay. Starting the sequence
 * takes the first entry from the queue. Each finished child causes the next entry to be taken, and
 * when the queue is empty the sequence finishes. A cancelled child cancels the whole sequence.
 * Play-state changes are passed to both the delay timer and the current child.
 */
package rs.lib.mp.script

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import time.Timer

/**
 * Runs sub-scripts one by one.
 */
class SequenceScript : Script() {
    /**
     * Entries are removed from the front as they start, so a sequence that has run once has an
     * empty queue.
     */
    private val children = ArrayList<ScriptEntry>()
    private var currentScript: Script? = null
    private var timer: Timer? = null
        // handles sub-scripts with a delay defined

    fun getChildCount() = this.children.size

    /**
     * Adds a script that starts after the previous one finishes, optionally after a delay
     */
    fun addScript (script: Script?, delay: Long = 0L) {
        this.children.add(ScriptEntry(script, delay))
    }

    /**
     * The listener is one-shot: it removes itself on the first timer tick and then starts the
     * delayed current script.
     */
    private val timerTickListener = object : EventListener<Event> {
        override fun onEvent(e: Event ) {
            val t = timer ?: throw IllegalStateException("Required value was null.")
            t.onTick.remove(this)
            startCurrentScript()
        }
    }

    private fun startCurrentScript() {
        val script = this.currentScript ?: throw IllegalStateException("Required value was null.")
        // The child takes on the sequence's play state before it starts.
        script.isPlay = this.isPlay
        script.onFinishSignal.add(scriptFinishListener)
        script.start()
    }

    private val scriptFinishListener = object : EventListener<ScriptEvent> {
        override fun onEvent(e: ScriptEvent) {
            // The listener is removed and currentScript cleared before cancel(), so doCancel finds
            // no child and does not cancel it a second time.
            if (e.script.isCancelled) {
                this@SequenceScript.currentScript?.onFinishSignal?.remove(this)
                this@SequenceScript.currentScript = null
                cancel()
                return
            }
            e.script.onFinishSignal.remove(this)
            // After the sequence is cancelled or finished, a child finishing does not advance the
            // queue.
            if (!isRunning) return
            startNextScript()
        }
    }

    private fun startNextScript() {
        // An empty queue ends the sequence, so starting it with no children finishes it at once.
        if (this.children.size == 0) {
            this.finish()
            return
        }
        val entry = children.removeAt(0)
        this.currentScript = entry.script
        val delay = entry.delay
        if (delay == 0L) {
            startCurrentScript()
            return
        }
        // The timer is created once and reused. An entry with delay 500 resets it to 500 and
        // starts it.
        val t = this.timer ?: Timer(1000L, 1).also { timer = it }
        t.onTick.add(timerTickListener)
        t.setDelay(delay)
        t.reset()
        t.start()
    }

    override fun doCancel() {
        // The finish listener is removed before the child is cancelled, so its finish event cannot
        // re-enter the sequence.
        val script = this.currentScript ?: return
        script.onFinishSignal.remove(scriptFinishListener)
        this.currentScript = null
        script.cancel()
    }

    override fun doStart() {
        this.startNextScript();
    }

    override fun doFinish() {
        val t = this.timer
        t?.let {
            it.stop();
            it.onTick.remove(timerTickListener)
            this.timer = null
        }
    }

    override fun doPlay(value: Boolean) {
        this.timer?.setPlay(value)
        this.currentScript?.isPlay = value
    }

    private class ScriptEntry(val script: Script?, val delay: Long)
}
