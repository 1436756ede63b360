package time

/**
 * The clock of the app's time: now, in GMT milliseconds.
 */
class Clock {
    companion object {
        @JvmStatic
        fun now(): Long = TimeUtil.now()
    }
}
