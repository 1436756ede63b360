package yo.lib.mp.model.server

import yo.lib.mp.model.options.DebugOptions

/**
 * The addresses of the app's servers.
 */
object YoServer {
    /**
     * The app's main server; the debug options' server URL replaces it when set.
     */
    var url: String = ""
        get() = DebugOptions.getServerUrl() ?: field
        /**
         * Only instantiate sets it. Each read checks the debug URL first, so setting or clearing
         * that URL takes effect on the next read.
         */
        private set

    /**
     * The id of this install that requests to the main server carry.
     */
    var installId: String = ""
        /**
         * Set only by instantiate.
         */
        private set

    /**
     * The same id as [installId], under the name reports send it as.
     */
    val clientId: String
        get() = installId

    /**
     * The version of the main server's API.
     */
    var version = 1

    /**
     * Parameters that requests to the app's servers carry; a null value is a key without one.
     */
    val params = LinkedHashMap<String, String?>()

    /**
     * The sky inference server; the debug options' server URL replaces it when set.
     */
    val mlServerUrl: String
        get() = DebugOptions.getServerUrl() ?: "https://ml.skyweather.example"

    /**
     * The location server; the debug options' server URL replaces it when set.
     */
    @JvmStatic
    var locationServerUrl: String = "https://location1.skyweather.example"
        get() = DebugOptions.getServerUrl() ?: field

    /**
     * The comments server of the landscapes; the debug options' server URL replaces it when set.
     */
    val commentsServerUrl: String
        get() = DebugOptions.getServerUrl() ?: "https://commento.skyweather.example"

    /**
     * Until this is called, url and installId are empty, unless a debug URL is set for url.
     */
    fun instantiate(url: String, installId: String) {
        this.url = url
        this.installId = installId
    }
}
