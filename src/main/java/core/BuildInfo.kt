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
     * Background weather updates and notifications run as WorkManager workers, not as alarms.
     */
    @JvmField
    val useWorkers = true
}
