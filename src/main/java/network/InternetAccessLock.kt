package network

/**
 * Holds the app off the internet while locked; requests then fail at once instead of going out.
 * Nothing locks it yet.
 */
object InternetAccessLock {
    @Volatile
    private var locked = false

    @JvmStatic
    fun isLocked(): Boolean = locked
}
