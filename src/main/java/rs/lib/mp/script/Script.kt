package rs.lib.mp.script

import core.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventStream
import time.Ticker

/**
 * A script is an abstract group of actions described by start() code, finish() code and
 * code executed in its doTick() method.
 * Script has start & finish functions.
 * When start() function is called the first time the script assumed to be completed when finish() function call the first time.
 * The script can be cancelled by calling cancel() function.
 * So each script can have one of 3 states completed|running|cancelled.
 */
open class Script {
    /**
     * The optional ticker drives the script when it runs as a 'main' script.
     * When the script runs as a sub-script of a parent script
     * then the parent script passes its tick() calls on and the ticker is null in the sub-script.
     */
    open var ticker: Ticker? = null
        set(value) {
            // The ticker cannot be swapped while running, because start() subscribed to the old
            // ticker and finish() unsubscribes from the current one.
            if (this.isRunning) {
                Log.warning("Script is already running, skipped, script=$this")
                return
            }
            field = value
        }
    @JvmField
    var onStartSignal = EventStream<ScriptEvent>()
    @JvmField
    var onFinishSignal = EventStream<ScriptEvent>()

    /**
     * Script can be cancelled in these cases
     * before start() is called
     * after start() but before finish() is called
     */
    @JvmField
    var isCancelled: Boolean = false

    @JvmField
    var isRunning: Boolean = false
    var isStarted: Boolean = false
        protected set

    /**
     * Whether the script is playing.
     * A script that is not playing ignores tick() calls unless isPlaySimulation is set.
     * The sub-script follows the play state of its parent.
     */
    public open var isPlay: Boolean = true
        set(value) {
            if (field == value) return
            field = value
            this.subScript?.isPlay = value
            this.doPlay(value)
        }
    @JvmField
    protected var subScript: Script? = null
    @JvmField
    var onFinishCallback: OnFinishListener? = null
    /**
     * One event instance is reused for every start and finish dispatch.
     */
    private val tempFinishEvent = ScriptEvent(this, "finish")
    var onFinishCallbackFun: ((Script) -> Unit)? = null
        set(value) {
            if (field == value) return
            field = value
            this.onFinishCallback = if (value != null) OnFinishListener(value) else null
        }
    var startStack: java.lang.Exception? = null
    var finishStack: java.lang.Exception? = null
    var isPlaySimulation: Boolean = false
    /**
     * Each script gets a sequential number from a shared counter.
     */
    var uin = Companion.ourCounter++

    var constructionStack: java.lang.Exception? = java.lang.Exception()

    fun cancel() {
        // A second cancel only logs and returns, so finish listeners are notified at most once per
        // cancel.
        if (this.isCancelled) {
            Log.warning("Script.cancel(), already cancelled, this=$this")
            return
        }
        // Cancelling before start still notifies finish listeners, so waiting code is released.
        if (!this.isStarted) {
            // we never started the script
            this.isCancelled = true
            this.onFinishCallback?.onEvent(this)
            this.onFinishSignal.dispatch(this.tempFinishEvent)
            return
        }
        // A script that has already finished is left as it is and is not marked cancelled.
        if (!this.isRunning) {
            return
        }
        this.isCancelled = true
        // The sub-script is cancelled first so its finish listener runs while this script is still
        // running.
        this.subScript?.let {
            if (it.isRunning) it.cancel()
        }
        doCancel()
        // doCancel() may already have finished the script, and finish() must not run twice.
        if (!this.isRunning) {
            return
        }
        finish()
    }

    open fun start() {
        startStack = Exception()
        // Restarting a running script cancels the current run first.
        if (this.isRunning) {
            Log.warning("Script is already running, cancelled.")
            cancel()
        }
        this.isStarted = true
        this.isCancelled = false
        this.isRunning = true
        // The start signal dispatches the shared event, whose type is "finish".
        onStartSignal.dispatch(tempFinishEvent)
        doStart()

        this.ticker?.let {
            it.onTick.add(onTickerTick)
        }
    }

    /**
     * It should be overriden by subclasses
     */
    protected open fun doStart() {
    }

    protected open fun doCancel() {
    }

    protected open fun finish() {
        // The ticker listener is removed before the running check, so it is detached even on an
        // unexpected call.
        this.ticker?.let {
            it.onTick.remove(onTickerTick)
        }
        this.finishStack = Exception()
        if (!this.isRunning) {
            Log.warning("Script.finish(), unexpected call, the script is not running")
            return
        }
        // The flag is cleared before callbacks so listeners see a finished script and may start it
        // again.
        this.isRunning = false
        doFinish()
        onFinishCallback?.onEvent(this)
        onFinishSignal.dispatch(tempFinishEvent)
    }

    val isComplete: Boolean
        get() = this.isStarted && !this.isRunning && !this.isCancelled

    /**
     * A deriving class can run a sub-script; the sub-script follows the play state of this script
     */
    @JvmOverloads
    protected fun runSubScript(subScript: Script?, finishListener: OnFinishListener? = null) {
        if (subScript == null) {
            Log.warning("Script.runSubScript(), script missing");
            return
        }
        // Only one sub-script at a time; a running one is cancelled and its listener skips the
        // finish callback.
        this.subScript?.cancel()

        this.subScript = subScript
        subScript.onFinishSignal.addOnce(object : EventListener<ScriptEvent> {
            override fun onEvent(e: ScriptEvent) {
                // The sub-script reference is cleared only if it was not already replaced by a
                // newer one.
                if (subScript === this@Script.subScript) {
                    this@Script.subScript = null
                }
                if (finishListener != null && !subScript.isCancelled) {
                    finishListener.onEvent(subScript)
                }
            }
        })
        subScript.start()
        // If the sub-script finished inside start(), its play state is not set.
        if (this.subScript == null) return // the sub-script was cancelled in start() or completed synchronously
        subScript.isPlay = this.isPlay
    }

    protected open fun doFinish() {
    }

    private val onTickerTick = object: EventListener<Event> {
        override fun onEvent(event: Event) {
            val t = ticker ?: throw IllegalStateException("Required value was null.")
            tick(t.delta)
        }
    }

    fun tick(elapsed: Long) {
        // A paused script ignores ticks unless play simulation is on; the sub-script ticks before
        // this script.
        if (!this.isPlay && !this.isPlaySimulation) return
        this.subScript?.let {
            it.tick(elapsed)
        }
        doTick(elapsed)
    }


    /**
     * Called when the play state changes
     */
    protected open fun doPlay(value: Boolean) {
    }

    protected open fun doTick(elapsed: Long) {
    }

    fun interface OnFinishListener {
        fun onEvent(script: Script)
    }

    class ScriptEvent(@JvmField var script: Script, type: String) : Event(type)

    companion object {
        private var ourCounter = 0F
    }
}
