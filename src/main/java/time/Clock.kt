package time

/**
 * Tells the time: [now] is the current time, GMT milliseconds.
 */
class Clock {
    companion object {
        @JvmStatic
        fun now(): Long = TimeUtil.now()
    }
}
