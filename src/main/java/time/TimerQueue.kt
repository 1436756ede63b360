package time

/**
 * The delayed events of a [Ticker]: its clock moves on with each tick, so events wait while the
 * ticker is stopped. Due events run in the order they fall due.
 */
class TimerQueue {
    private val events = ArrayList<TimerEvent>()
    private var clock = 0L

    fun add(event: TimerEvent): TimerEvent {
        // Due relative to the queue's own clock, which only moves on ticks.
        event.dueTime = clock + event.delayMs
        events.add(event)
        return event
    }

    /**
     * Takes the event off the queue and runs it as cancelled; nothing happens for an event that
     * is not waiting.
     */
    fun remove(event: TimerEvent) {
        // An event that already ran or was removed is not run again.
        if (!events.remove(event)) return
        event.run(true)
    }

    internal fun advance(delta: Long) {
        clock += delta
        while (true) {
            // The queue is searched again after each run, so events added or removed by a running
            // event are seen. Ties go to the one added first. A 0-delay event added here runs in
            // the same advance.
            val event = events.filter { it.dueTime <= clock }.minByOrNull { it.dueTime } ?: return
            events.remove(event)
            event.run(false)
        }
    }
}
