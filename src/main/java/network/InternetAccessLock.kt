package network

/**
 * Holds the app off the internet while locked; requests then fail at once instead of going out.
 * The remote configuration locks it.
 */
object InternetAccessLock {
    /**
     * Volatile, so a lock set on one thread is seen at once by requests on other threads.
     */
    @Volatile
    private var locked = false

    @JvmStatic
    fun isLocked(): Boolean = locked

    /**
     * The remote configuration may lock the servers away.
     */
    @JvmStatic
    fun setLock(value: Boolean) {
        locked = value
    }
}
