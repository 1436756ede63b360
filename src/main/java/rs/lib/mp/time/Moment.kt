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

    fun getTimeMs(): Long = model.localTime

    fun isRealtime(): Boolean = model.time == 0L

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
        val local = model.date + (hour.toDouble() * HOUR_MS).toLong()
        model.setTime(local - (model.timeZone?.getOffset(local) ?: 0))
    }

    private companion object {
        const val HOUR_MS = 3600000L
    }
}
