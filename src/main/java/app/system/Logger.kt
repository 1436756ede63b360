package app.system

import core.AppContext
import core.Log
import java.io.File
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.EventStream
import rs.lib.mp.event.RsEvent

/**
 * The app's tagged log, written through [Log]; a message given arguments is a format.
 */
object Logger {
    @JvmStatic
    fun warn(tag: String, message: String) = Log.warning(tag, message)

    @JvmStatic
    fun d(message: String) = Log.debug(message)

    @JvmStatic
    fun w(message: String) = Log.warning(message)

    /**
     * Without arguments the text is written as it is, so a '%' in it is not read as a format.
     */
    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) =
        Log.debug(tag, if (args.isEmpty()) format else format.format(*args))

    /**
     * Each message of [log], [logTagged], [logFormat] and [logError] also goes to the file
     * log.txt in the app's files.
     */
    @JvmField
    var printToFile = false

    /**
     * Each of those messages names the thread that wrote it.
     */
    @JvmField
    var printThreads = false

    /**
     * Those messages also go to the debug level, where a verbose run shows them.
     */
    @JvmField
    var verbose = false

    private val signal = EventStream<RsEvent>()

    /**
     * Dispatches a DataEvent "log" with each of those messages.
     */
    @JvmStatic
    fun getSignal(): EventStream<RsEvent> = signal

    @JvmStatic
    fun log(message: String) = logTagged("yo", message)

    /**
     * The same as [logTagged], the form some callers use.
     */
    @JvmStatic
    fun info(tag: String, message: String) = logTagged(tag, message)

    @JvmStatic
    fun logTagged(tag: String, message: String) {
        // The thread name goes into the text, so the file, the signal and both levels carry it.
        val text = if (printThreads) "[${Thread.currentThread().name}] $message" else message
        Log.i(tag, text)
        // A second copy at debug level; the info line above is still written.
        if (verbose) Log.debug(tag, text)
        // Opens, appends to and closes log.txt on every message, creating the file when missing.
        if (printToFile) File(AppContext.getContext().filesDir, "log.txt").appendText("$tag: $text\n")
        // Listeners get the text without the tag.
        signal.dispatch(DataEvent("log", text))
    }

    @JvmStatic
    fun logFormat(tag: String, format: String, vararg args: Any?) = logTagged(tag, format.format(*args))

    @JvmStatic
    fun logError(message: String, e: Throwable?) {
        // The stack trace follows the message on a new line, under the same "yo" tag as log().
        logTagged("yo", if (e == null) message else message + "\n" + Log.stackTrace(e))
    }

    @JvmStatic
    fun logException(e: Throwable) = logError("exception", e)

    @JvmStatic
    fun error(message: String) = logError(message, null)
}
