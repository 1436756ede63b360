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

    /**
     * The About page shows this install's client id; not in this build.
     */
    @JvmField
    val clientIdVisible = false

    /**
     * The debug settings offer their developer-only switches: in a debug build.
     */
    @JvmField
    val debugFeaturesEnabled = debug

    /**
     * The build shows no promotion of other apps.
     */
    @JvmField
    val promoDisabled = false

    /**
     * The build shows no ads.
     */
    @JvmField
    val adsDisabled = false

    /**
     * The main menu's Test item runs the manual tests: in a debug build.
     */
    @JvmField
    val testsEnabled = debug
}
