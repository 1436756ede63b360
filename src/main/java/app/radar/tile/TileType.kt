package app.radar.tile

/**
 * The kind of a tile layer, by the name the service gives it; [OTHER] for any name it does not
 * know.
 */
enum class TileType(val value: String) {
    /**
     * With one constant, every layer is of this kind.
     */
    OTHER("other")
}
