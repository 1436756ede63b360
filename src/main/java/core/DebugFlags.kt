package core

/**
 * Switches for debug builds; all off in a release.
 */
object DebugFlags {
    /**
     * Debug checks and logging.
     */
    @JvmField
    var enabled = false

    /**
     * The same switch as [enabled], under the name some callers use.
     */
    val isDebug: Boolean
        get() = enabled

    /**
     * The same switch as [enabled], under the name some callers use.
     */
    val IS_DEBUG: Boolean
        get() = enabled

    /**
     * Logs how long each layout validation takes.
     */
    @JvmField
    var profiling = false

    /**
     * Right-to-left layout of the GL controls, still being tried: on with the debug checks.
     */
    @JvmStatic
    val rtlEnabled: Boolean
        get() = enabled

    /**
     * Verbose logging of the debug checks.
     */
    @JvmField
    var verbose = false

    /**
     * The same switch as [enabled], under the name some callers use.
     */
    val debug: Boolean
        get() = enabled

    /**
     * Unexpected states throw instead of being skipped: the same switch as [enabled].
     */
    val isStrict: Boolean
        get() = enabled

    /**
     * GL calls are checked and logged: the same switch as [enabled].
     */
    val flagsEnabled: Boolean
        get() = enabled

    /**
     * The wallpaper starts without its cached weather: the same switch as [enabled].
     */
    val skipWeatherFromCache: Boolean
        get() = enabled

    /**
     * A toast tells when the background rain check runs.
     */
    @JvmField
    var showRainCheckToast = false

    /**
     * A toast tells when the background check of tomorrow's temperature runs.
     */
    @JvmField
    var showTemperatureCheckToast = false
}
