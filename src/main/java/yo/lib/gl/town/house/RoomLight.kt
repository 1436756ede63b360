package yo.lib.gl.town.house

import time.TimerEvent
import time.TimeUtil
import core.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream

class RoomLight(private val room: Room) {

	/**
	 * True if the house luminance is below [luminanceDark].
	 */
	var isDark = false
        private set
    var luminanceDark = 0.5f
    @JvmField
    var on = false
    private var isSelected = false
    @JvmField
    var timeSleep = 0f
    @JvmField
    var timeWake = 0f
    var time = 0f
    @JvmField
    var noSleep = false
    @JvmField
    var onSwitch = EventStream<Event>()
    @JvmField
    var debugOn = false
    private var isSelectionSet = false
    private var visitedSwitchEvent: TimerEvent? = null

    /**
     * Whether someone is in the room. The light is only on while the room is visited.
     */
    private var visited = true

    /**
     * The chance a human visits the room. Range is [0, 1].
     */
    private var visitedChance = Float.NaN

    /**
     * Upper bound for the time between visited switches, milliseconds.
     */
    private var visitedMaxPeriodMs: Long = -1

    /**
     * Interval after which visited switches, milliseconds.
     */
    private var visitedSwitchMs: Long = -1

    private var sleep = false

    /**
     * Visits only toggle in the dark while awake; with chance 1 the room is always visited and no
     * timer is needed.
     */
    private fun isVisitedSwitching(): Boolean {
        return isDark && !sleep && (visitedChance < 1f)
    }

    private fun randomiseNextVisitedSwitch() {
        // Expected time in a state scales with its share: chance 0.8 and max 10000 ms gives up to
        // 8000 ms visited and up to 2000 ms away.
        val chanceCut = if (visited) visitedChance else 1 - visitedChance
        visitedSwitchMs = (visitedMaxPeriodMs * chanceCut * Math.random()).toLong()
    }

    private fun scheduleNextVisitedSwitch() {
        // At most one pending switch event exists per light.
        if (visitedSwitchEvent != null) return
        visitedSwitchEvent = room.house.ticker.getTimerQueue().add(object : TimerEvent(visitedSwitchMs) {
            override fun run(isCancelled: Boolean) {
                visitedSwitchEvent = null
                if (isCancelled) return
                visited = !visited
                if (room.isDisposed()) return
                randomiseNextVisitedSwitch()
                update()
            }
        })
    }

    private fun updateVisitedTimer() {
        val needEvent = isVisitedSwitching()
        val eventExists = (visitedSwitchEvent != null)
        // Nothing to do when the timer's presence already matches the need.
        if (eventExists == needEvent) return
        if (needEvent) {
            scheduleNextVisitedSwitch()
        } else {
            room.house.ticker.getTimerQueue().remove(checkNotNull(visitedSwitchEvent))
        }
    }

	fun setSelected(v: Boolean) {
        isSelectionSet = true
        isSelected = v
        update()
    }

    /**
     * Randomizes the room going dark depending on someone visiting the room.
     * If `chance` is below 1, a timer randomly switches the visited state on and off.
     */
    fun setVisitedStyle(chance: Float, maxPeriodMilliseconds: Long) {
        if (chance < 0 || chance > 1) {
            Log.i("chance is out of bounds, value=$chance")
        }
        visitedChance = chance
        visitedMaxPeriodMs = maxPeriodMilliseconds
        // The starting state is drawn with the same chance, so chance 0 starts unvisited and
        // chance 1 visited.
        visited = Math.random() < visitedChance
        randomiseNextVisitedSwitch()
        updateVisitedTimer()
    }

    fun update() {
        if (time < 0 || time > 24 || java.lang.Float.isNaN(time)) Log.i("RoomLight.update(), time is out of range, value=$time")
        if (timeSleep < 0 || timeSleep > 24) Log.i("RoomLight.update(), timeSleep is out of range, value=$timeSleep")
        if (timeWake < 0 || timeWake > 24) Log.i("RoomLight.update(), timeWake is out of range, value=$timeWake")

        val luminance = room.house.luminance
        isDark = luminance < luminanceDark

        // Asleep when the times are unset or the time lies between timeSleep and timeWake
        sleep = java.lang.Float.isNaN(timeWake) || java.lang.Float.isNaN(timeSleep)
                || !noSleep && TimeUtil.isTimeInRange(time, timeSleep, timeWake)

        var on = isDark && !sleep && visited || debugOn
        // Selection overrides the computed state only when luminance is at most
        // MAX_DARK_LUMINANCE; onSwitch is dispatched even if on is unchanged.
        if (isSelectionSet && luminance <= MAX_DARK_LUMINANCE) {
            on = isSelected
            onSwitch.dispatch(null)
        }
        if (this.on != on) {
            this.on = on
            onSwitch.dispatch(null)
        }
        // Runs last so the timer reflects the freshly computed isDark and sleep.
        updateVisitedTimer()
    }

    companion object {
        /**
         * Maximum luminance the house luminance can become for this module to turn selection mode on. Above this luminance the selection is ignored.
         */
        const val MAX_DARK_LUMINANCE = 0.7f
    }
}
