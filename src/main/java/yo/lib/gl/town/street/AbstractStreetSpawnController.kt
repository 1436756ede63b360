package yo.lib.gl.town.street

import i6.FloatRange
import landscape.LandscapeContextDelta
import time.TimerEvent
import util.randomFloat

/**
 * Brings actors of one kind to a street life. On start it populates the street with
 * doProvidePopulateCount() actors standing along it, when it may spawn now (doCanSpawn); then,
 * after a wait drawn from [delayRange] on the landscape's clock (which stands while the landscape
 * is paused), it spawns one more entering the street whenever it may, again and again until
 * disposed.
 */
abstract class AbstractStreetSpawnController(@JvmField protected val streetLife: StreetLife) {
    /**
     * The waits between spawns, in ms.
     */
    protected lateinit var delayRange: FloatRange

    private var spawnEvent: TimerEvent? = null

    fun start() {
        // Runs first so a subclass is ready before doCanSpawn and the first spawns.
        doStart()
        if (doCanSpawn()) {
            // When spawning is allowed, all of doProvidePopulateCount() spawn at once, without
            // checking doCanSpawn between them.
            repeat(doProvidePopulateCount()) { doSpawn(false) }
        }
        // Scheduled even when nothing was populated, so spawning still starts later.
        scheduleSpawn()
    }

    fun onLandscapeContextChange(delta: LandscapeContextDelta) {
        doLandscapeContextChange(delta)
    }

    fun dispose() {
        spawnEvent?.let {
            // Cleared before removal; the cancelled event's run then returns without scheduling
            // again.
            spawnEvent = null
            streetLife.context.ticker.getTimerQueue().remove(it)
        }
        doDispose()
    }

    private fun scheduleSpawn() {
        // A new wait is drawn each time; delayRange must be set before start, or lateinit access
        // throws.
        val event = object : TimerEvent(randomFloat(delayRange).toLong()) {
            override fun run(isCancelled: Boolean) {
                // Cancelled by dispose: the chain of spawns ends here.
                if (isCancelled) return
                // A refused spawn still schedules the next check.
                if (doCanSpawn()) doSpawn(true)
                scheduleSpawn()
            }
        }
        spawnEvent = streetLife.context.ticker.getTimerQueue().add(event)
    }

    protected open fun doStart() {
    }

    protected open fun doDispose() {
    }

    protected open fun doLandscapeContextChange(delta: LandscapeContextDelta) {
    }

    protected abstract fun doCanSpawn(): Boolean

    protected abstract fun doProvidePopulateCount(): Int

    /**
     * Spawns one actor: entering the street at an end when [entrance], else somewhere along it.
     */
    protected abstract fun doSpawn(entrance: Boolean)
}
