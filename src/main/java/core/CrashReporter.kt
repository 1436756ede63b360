package core

/**
 * Reports caught exceptions with the values put beforehand (thread names, ids), to the error log
 * and the crash reporting service.
 */
class CrashReporter {
    companion object {
        /**
         * Insertion order is kept, so reports list values in the order first put; a repeated key
         * keeps its place.
         */
        private val values = LinkedHashMap<String, String?>()
        private var service: common.DiagnosticsReporter? = null

        /**
         * The crash reporting service that also gets each report.
         */
        @JvmStatic
        fun setService(service: common.DiagnosticsReporter) {
            this.service = service
        }

        @JvmStatic
        fun report(e: Throwable) {
            // Joined under the lock, so putValue on other threads cannot change the map meanwhile.
            val params = synchronized(values) { values.entries.joinToString { "${it.key}=${it.value}" } }
            Log.error("CrashReporter: $params")
            Log.error(e)
            // Without a service the report goes only to the log.
            service?.report(e)
        }

        /**
         * The same as [report], the form some callers use.
         */
        @JvmStatic
        fun logException(e: Throwable) = report(e)

        @JvmStatic
        fun putValue(key: String, value: String?) {
            synchronized(values) { values[key] = value }
        }

        /**
         * Reports a problem that threw nothing: [message] with the [data] that describes it.
         */
        @JvmStatic
        fun report(message: String, data: String?) = report(IllegalStateException("$message: $data"))

        /**
         * Debug details are gathered for reports (debug builds).
         */
        val enabled: Boolean
            get() = DebugFlags.enabled
    }
}
