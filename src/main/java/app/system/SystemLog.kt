package app.system

import core.Log

/**
 * The system layer's log, written through [Log].
 */
object SystemLog {
    @JvmStatic
    fun warn(message: String) = Log.warning(message)

    /**
     * Written at info level with no tag of its own.
     */
    @JvmStatic
    fun log(message: String) = Log.i(message)

    /**
     * Logs the message, formatted with the arguments, under the tag.
     */
    @JvmStatic
    fun info(tag: String, format: String, vararg args: Any?) = Log.i(tag + ": " + String.format(format, *args))
}
