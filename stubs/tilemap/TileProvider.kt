// Stand-in for the map SDK's tile provider interface (the SDK is a host that is not rebuilt here):
// the app implements it, and the map asks it for the tiles of an overlay.
package tilemap

/**
 * The image of each tile of an overlay, by its column, row and zoom.
 */
interface TileProvider {
    fun getTile(x: Int, y: Int, zoom: Int): ByteArray
}
