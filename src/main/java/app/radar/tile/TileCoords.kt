package app.radar.tile

/**
 * A map tile: its column [x] and row [y] in the tile grid of [zoom].
 */
data class TileCoords(val x: Int, val y: Int, val zoom: Int)
