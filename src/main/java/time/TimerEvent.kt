package time

/**
 * Work that a [TimerQueue] runs once its delay has passed on the ticker's clock; run(true) when it
 * is taken off the queue before that.
 */
abstract class TimerEvent(val delayMs: Long) {
    /**
     * Set by TimerQueue.add to the queue's clock plus delayMs.
     */
    internal var dueTime = 0L

    abstract fun run(isCancelled: Boolean)
}
