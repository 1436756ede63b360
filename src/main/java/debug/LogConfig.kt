package debug

/**
 * Log settings that the start sets.
 */
object LogConfig {
    /**
     * Verbose logging; off in test runs.
     */
    @JvmField
    var verbose = false
}
