package platform

import cache.FileCache
import config.ConfigStore

/**
 * The services the start hands to the rest of the app.
 */
object Services {
    /**
     * Every lateinit here throws if it is read before the start has assigned it.
     */
    lateinit var serviceFactory: ServiceFactory

    lateinit var shareLinkProvider: ShareLinkProvider

    /**
     * The authority of the app's FileProvider, which shares its files.
     */
    lateinit var fileProviderAuthority: String

    lateinit var configStore: ConfigStore

    lateinit var platformServices: PlatformServices

    lateinit var fileCache: FileCache
}
