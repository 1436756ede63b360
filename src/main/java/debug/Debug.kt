package debug

import core.Log

/**
 * Debug switches and messages of the TV settings.
 */
object Debug {
    /**
     * Logs more about what the steps do.
     */
    @JvmField
    var verbose = false

    /**
     * A debug build of the Amazon store's flavour, tried on other devices too.
     */
    @JvmField
    var amazonFlavor = false

    @JvmStatic
    fun info(message: String) = Log.i(message)

    /**
     * Logged as one line, in the form "message: detail".
     */
    @JvmStatic
    fun error(message: String, detail: String) = Log.error("$message: $detail")
}
