package common

/**
 * Flags of the app model that the start sets.
 */
object ModelFlags {
    /**
     * Debug checks and logging in the model; on in beta builds.
     */
    @JvmField
    var debug = false
}
