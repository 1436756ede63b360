package tiledata

import app.radar.tile.TileParams

/**
 * Tile data kept by tile and time step for reuse; only the data its [filter] accepts is kept.
 */
class TileDataStore(private val filter: Filter) {
    /**
     * TileRepository only reaches it from its synchronized methods.
     */
    private val tiles = HashMap<TileParams, TileData>()

    fun get(params: TileParams): TileData? = tiles[params]

    /**
     * Keeps [data] for [params] when the filter accepts it; true when kept.
     */
    fun put(params: TileParams, data: TileData): Boolean {
        // Rejected data is not stored, and any entry already kept for params stays.
        if (!filter.accept(data)) return false
        tiles[params] = data
        return true
    }

    interface Filter {
        fun accept(tileData: TileData): Boolean
    }
}
