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

    val isBeta: Boolean
        get() = beta

    /**
     * A developer's run of a test build, which uses the fixed test installation.
     */
    var isDevMode = false

    /**
     * Logs whole request and response bodies of the HTTP clients built after it is set.
     */
    var logNetworkBody = false
}
