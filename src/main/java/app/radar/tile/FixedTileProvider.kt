/*
 * Serves one byte array for every tile, whatever the coordinates and zoom.
 */
package app.radar.tile

import tilemap.TileProvider

class FixedTileProvider(private val tileBytes: ByteArray) :
    TileProvider {
    override fun getTile(x: Int, y: Int, zoom: Int): ByteArray {
        return tileBytes
    }
}
