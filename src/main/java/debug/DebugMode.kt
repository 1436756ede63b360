package debug

/**
 * Set while the app runs in debug mode; lists then show ids next to names.
 */
object DebugMode {
    @JvmField
    var enabled = false
}
