package core

/**
 * Reports caught exceptions with the values put beforehand (thread names, ids), to the error log.
 */
class CrashReporter {
    companion object {
        private val values = LinkedHashMap<String, String?>()

        @JvmStatic
        fun report(e: Throwable) {
            val params = synchronized(values) { values.entries.joinToString { "${it.key}=${it.value}" } }
            Log.error("CrashReporter: $params")
            Log.error(e)
        }

        @JvmStatic
        fun putValue(key: String, value: String?) {
            synchronized(values) { values[key] = value }
        }
    }
}
