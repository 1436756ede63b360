package yo.lib.mp.model

/**
 * The store the app was installed from; licence, billing and ad rules depend on it.
 */
enum class Store {
    PLAY_STORE,
    /**
     * StoreUtil gives BETA the same link as PLAY_STORE.
     */
    BETA,
    HUAWEI,
    AMAZON
}
