package core

/**
 * Flags fixed by the build.
 */
object BuildInfo {
    /**
     * This is the international build, not the one made for Russian stores.
     */
    @JvmField
    val isRussianBuild = false

    /**
     * A debug build; this is a release one.
     */
    @JvmField
    val debug = false

    /**
     * The same flag as [debug], as generated build configurations name it.
     */
    val DEBUG: Boolean
        get() = debug

    /**
     * Background weather updates and notifications run as WorkManager workers, not as alarms.
     */
    @JvmField
    val useWorkers = true
}
