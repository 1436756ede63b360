package rs.lib.mp.time

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import time.TimeUtil
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The local time of a moment: the wall-clock time at its place, read as UTC. It is realtime while
 * the moment follows the clock; onChange is dispatched by its owner when the moment's time or
 * place changes.
 */
class Moment(private val model: MomentModel) {
    @JvmField
    val onChange = EventStream<Event>()

    /**
     * The moment's wall-clock time at its place, read as UTC.
     */
    fun getTimeMs(): Long = model.localTime

    /**
     * The moment follows the clock.
     */
    fun isRealtime(): Boolean = model.time == 0L

    /**
     * The moment as a GMT time.
     */
    fun getGmtTime(): Long = if (model.time == 0L) TimeUtil.now() else model.time

    /**
     * The moment is on the place's current day.
     */
    fun isToday(): Boolean = localDaysFromToday() == 0L

    /**
     * The moment is on the place's next day.
     */
    fun isTomorrow(): Boolean = localDaysFromToday() == 1L

    private fun localDaysFromToday(): Long {
        val now = TimeUtil.now()
        // Now is shifted into the place's wall clock, so both sides of dayDelta are local. No time
        // zone counts as UTC.
        return TimeUtil.dayDelta(now + (model.timeZone?.getOffset(now) ?: 0), getTimeMs())
    }

    /**
     * The local hour with its minutes as a fraction.
     */
    val localRealHour: Float
        get() = TimeUtil.getHour(getTimeMs())

    /**
     * Moves the moment to the local [hour] (minutes as a fraction) of its local day; the moment
     * model's owner applies the change.
     */
    fun setLocalRealHour(hour: Float) {
        // Example: hour 6.5 gives model.date plus 23,400,000 ms.
        val local = model.date + (hour.toDouble() * HOUR_MS).toLong()
        // The offset is taken at the local time itself, to turn wall-clock time back into GMT.
        model.setTime(local - (model.timeZone?.getOffset(local) ?: 0))
    }

    /**
     * 0 stands for unset in both.
     */
    private var localDay = 0L
    private var localTime = 0L

    /**
     * The local day to show, as its start read as UTC; applied by commit().
     */
    fun setLocalDay(day: Long) {
        localDay = day
    }

    /**
     * The local time to show, read as UTC; its time of day is applied by commit().
     */
    fun setLocalTime(time: Long) {
        localTime = time
    }

    /**
     * Moves the model to the local day and time set (each one unset keeps the model's own) and
     * applies the change.
     */
    fun commit() {
        // With nothing set, the model is left untouched and not applied.
        if (localDay == 0L && localTime == 0L) return
        val current = model.localTime
        val day = if (localDay != 0L) localDay else TimeUtil.getDayStart(current)
        // Only the time of day of the chosen time is kept. Example: 14:30 on any day gives
        // 52,200,000 ms.
        val timeOfDay = (if (localTime != 0L) localTime else current) - TimeUtil.getDayStart(if (localTime != 0L) localTime else current)
        val local = day + timeOfDay
        val offset = model.timeZone?.getOffset(local) ?: 0
        model.setTime(local - offset)
        model.apply()
        // Cleared, so the next commit starts again from the model.
        localDay = 0L
        localTime = 0L
    }

    private companion object {
        const val HOUR_MS = 3600000L
    }
}
