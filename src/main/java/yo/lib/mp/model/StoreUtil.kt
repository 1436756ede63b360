package yo.lib.mp.model

/**
 * Links to the app in the stores.
 */
object StoreUtil {
    /**
     * The short link that downloads the free app from the store it was installed from.
     */
    @JvmStatic
    fun getShortDownloadFreeUrl(): String = when (YoModel.store) {
        // HUAWEI and AMAZON have their own links; all other stores share the default.
        Store.HUAWEI -> "https://links.example/app-huawei"
        Store.AMAZON -> "https://links.example/app-amazon"
        else -> "https://links.example/app"
    }
}
