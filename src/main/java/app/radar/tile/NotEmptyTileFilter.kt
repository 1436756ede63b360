package app.radar.tile

import tiledata.TileData
import tiledata.TileDataStore

// Accepts only tiles that carry data.
class NotEmptyTileFilter internal constructor() : TileDataStore.Filter {
    /**
     * Used as a store filter so empty tile data is skipped.
     */
    override fun accept(tileData: TileData): Boolean {
        return !tileData.isEmpty()
    }

}
