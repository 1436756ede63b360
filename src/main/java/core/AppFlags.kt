package core

/**
 * Flags that the app sets at its start; none is on in a plain release run.
 */
object AppFlags {
    /**
     * A beta build: it logs request headers and uses the beta servers.
     */
    @JvmField
    var beta = false

    /**
     * A read-only view of beta; it follows beta whenever beta is set.
     */
    val isBeta: Boolean
        get() = beta

    /**
     * A test run: test ad slots, and the start logs less.
     */
    @JvmField
    var test = false

    /**
     * A debug (not release) build: debug settings, weather and services.
     */
    @JvmField
    var debug = false

    /**
     * Strict checks that throw where a release only logs.
     */
    @JvmField
    var strict = false

    /**
     * A developer's run of a test build, which uses the fixed test installation.
     */
    var isDevMode = false

    /**
     * Logs whole request and response bodies of the HTTP clients built after it is set.
     */
    var logNetworkBody = false

    /**
     * A developer's build: the main menu offers its test and debug items.
     */
    var developer = false

    /**
     * A run that makes the store's material: the main menu offers [storeShots] and [videoCapture].
     */
    var storeMode = false

    /**
     * Store mode takes the store's screenshots.
     */
    var storeShots = false

    /**
     * Store mode records the store's video.
     */
    var videoCapture = false
}
