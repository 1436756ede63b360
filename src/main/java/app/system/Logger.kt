package app.system

import core.Log

/**
 * The app's tagged log, written through [Log]; a message given arguments is a format.
 */
object Logger {
    @JvmStatic
    fun warn(tag: String, message: String) = Log.warning(tag, message)

    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) =
        Log.debug(tag, if (args.isEmpty()) format else format.format(*args))
}
