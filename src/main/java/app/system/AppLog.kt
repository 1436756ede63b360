package app.system

import core.Log

/**
 * The app layer's log, written through [Log].
 */
object AppLog {
    @JvmStatic
    fun info(message: String) = Log.i(message)

    @JvmStatic
    fun d(tag: String, message: String) = Log.debug(tag, message)

    /**
     * Under the app's own tag when [tag] is null.
     */
    @JvmStatic
    fun log(tag: String?, message: String) = if (tag == null) Log.i(message) else Log.i(tag, message)

    @JvmStatic
    fun warn(message: String) = Log.warning(message)

    @JvmStatic
    fun error(e: Throwable) = Log.error(e)
}
