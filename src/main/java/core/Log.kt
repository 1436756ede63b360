package core

/**
 * The app's log, written to Android's log under one tag; a message may name its own tag.
 */
object Log {
    private const val TAG = "yo"

    @JvmStatic
    fun i(message: String) = i(TAG, message)

    @JvmStatic
    fun i(tag: String, message: String) {
        // Messages are written in every build; nothing here filters by flag.
        android.util.Log.i(tag, message)
    }

    @JvmStatic
    fun info(message: String) = i(message)

    @JvmStatic
    fun debug(message: String) = debug(TAG, message)

    @JvmStatic
    fun debug(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }

    /**
     * The same as [debug], the form some callers use.
     */
    @JvmStatic
    fun d(message: String) = debug(message)

    @JvmStatic
    fun warning(message: String) = warning(TAG, message)

    @JvmStatic
    fun warning(tag: String, message: String) {
        android.util.Log.w(tag, message)
    }

    @JvmStatic
    fun error(message: String) {
        // Errors always use the app tag; there is no form with a tag.
        android.util.Log.e(TAG, message)
    }

    @JvmStatic
    fun error(e: Throwable) {
        // The whole stack trace, causes included, goes out as one log entry.
        android.util.Log.e(TAG, stackTrace(e))
    }

    @JvmStatic
    fun stackTrace(e: Throwable): String = e.stackTraceToString()
}
