package time

/**
 * The app's clock.
 */
class Clock {
    /**
     * The same time as TimeUtil.now(), so it includes the user's GMT correction.
     */
    companion object {
        /**
         * The current time, GMT milliseconds.
         */
        @JvmStatic
        fun now(): Long = TimeUtil.now()
    }
}
