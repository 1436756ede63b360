package common

/**
 * A crash reporting service that core.CrashReporter hands each report to.
 */
interface DiagnosticsReporter {
    /**
     * Gets the throwable after core.CrashReporter has logged it with its values.
     */
    fun report(e: Throwable)
}
