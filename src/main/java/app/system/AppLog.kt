package app.system

import core.Log

/**
 * The app layer's log, written through [Log].
 */
object AppLog {
    /**
     * The tagged messages ([i], [d], [w]) are written only while on; the start turns it on.
     */
    @JvmField
    var enabled = false

    /**
     * Written whatever enabled says; only i, d and w check it.
     */
    @JvmStatic
    fun info(message: String) = Log.i(message)

    /**
     * Under the app's own tag when [tag] is null.
     */
    @JvmStatic
    fun log(tag: String?, message: String) = if (tag == null) Log.i(message) else Log.i(tag, message)

    @JvmStatic
    fun i(tag: String, message: String) {
        if (enabled) Log.i(tag, message)
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        if (enabled) Log.debug(tag, message)
    }

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) {
        // Formatting happens only while enabled, so a disabled call does no formatting.
        if (enabled) Log.warning(tag, format.format(*args))
    }

    @JvmStatic
    fun warn(message: String) = Log.warning(message)

    @JvmStatic
    fun debug(message: String) = Log.debug(message)

    @JvmStatic
    fun error(e: Throwable) = Log.error(e)
}
