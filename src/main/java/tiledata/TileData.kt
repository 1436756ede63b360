package tiledata

/**
 * A tile as the repository has it: the service's image (an empty one where the layer has nothing
 * to draw), or a placeholder while it loads or after its download failed.
 */
class TileData(val state: TileDataState, val bytes: ByteArray) {
    /**
     * True while it holds no answer of the service: loading, or failed.
     */
    fun isEmpty(): Boolean = state != TileDataState.LOADED
}
