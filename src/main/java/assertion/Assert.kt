package assertion

import core.CrashReporter

/**
 * Checks of what the code expects. A failed check is reported (core.CrashReporter) and the code
 * goes on, so callers handle the case themselves.
 */
object Assert {
    @JvmStatic
    fun isTrue(value: Boolean, message: String) {
        if (!value) fail(message)
    }

    @JvmStatic
    fun isNull(value: Any?, message: String) {
        if (value != null) fail(message)
    }

    @JvmStatic
    fun notNull(value: Any?, message: String) {
        if (value == null) fail(message)
    }

    private fun fail(message: String) {
        // The error is created, not thrown, so the report carries this stack and the caller keeps
        // running.
        CrashReporter.report(AssertionError(message))
    }
}
