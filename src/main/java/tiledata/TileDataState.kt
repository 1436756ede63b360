package tiledata

/**
 * Where a tile's download stands.
 */
enum class TileDataState {
    /**
     * Only LOADED tiles hold the service's answer. LOADING and ERROR tiles carry placeholder or
     * empty bytes.
     */
    LOADING,
    LOADED,
    ERROR
}
