package platform

import config.ConfigStore
import content.ContentStore
import storage.ScopedStorage

/**
 * The platform's storage as the start sets it up.
 */
object Platform {
    private var scopedStorageUsed = false

    /**
     * Files go through scoped storage (Android 10 and later).
     */
    @JvmStatic
    fun isScopedStorageUsed(): Boolean = scopedStorageUsed

    @JvmStatic
    fun setScopedStorage(value: Boolean) {
        scopedStorageUsed = value
    }

    lateinit var scopedStorage: ScopedStorage

    lateinit var contentStore: ContentStore

    lateinit var configStore: ConfigStore
}
