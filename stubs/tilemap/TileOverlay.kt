// Stand-in for the map SDK's tile overlay (the SDK is a host that is not rebuilt here): the map
// asks it for each tile it shows; it asks its provider once per tile and keeps the answer until
// its cache is cleared, as the SDK does. The map it is on (MapView) draws its tiles.
package tilemap

/**
 * Tiles of one provider over the map; visible from the start.
 */
class TileOverlay(private val tileProvider: TileProvider) {
    private var visible = true
    private var removed = false
    private val cache = HashMap<Triple<Int, Int, Int>, ByteArray>()

    /**
     * The map draws again: the overlay's visibility or tiles changed.
     */
    internal var onChange: (() -> Unit)? = null

    val isVisible: Boolean
        get() = visible

    fun setVisible(isVisible: Boolean) {
        visible = isVisible
        onChange?.invoke()
    }

    /**
     * The tile the map shows at [x], [y], [zoom]: the cached one, or the provider's; nothing once
     * the overlay is removed.
     */
    fun getTile(x: Int, y: Int, zoom: Int): ByteArray {
        if (removed) return ByteArray(0)
        return cache.getOrPut(Triple(x, y, zoom)) { tileProvider.getTile(x, y, zoom) }
    }

    /**
     * The map asks the provider again for every tile it shows.
     */
    fun clearTileCache() {
        cache.clear()
        onChange?.invoke()
    }

    fun remove() {
        removed = true
        cache.clear()
        onChange?.invoke()
    }
}
