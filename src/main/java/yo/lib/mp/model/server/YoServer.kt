package yo.lib.mp.model.server

import yo.lib.mp.model.options.DebugOptions

/**
 * The addresses of the app's servers.
 */
object YoServer {
    /**
     * The location server; the debug options' server URL replaces it when set.
     */
    @JvmStatic
    var locationServerUrl: String = "https://location1.skyweather.example"
        get() = DebugOptions.getServerUrl() ?: field
}
