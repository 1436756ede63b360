package app.radar.tile

import tiledata.TileData
import tiledata.TileDataState

/**
 * The overlay's state of a tile from the repository's data.
 */
object TileStateResolver {
    fun resolve(data: TileData): TileState {
        // Exhaustive over TileDataState: a new state there fails the build until it is mapped
        // here.
        return when (data.state) {
            TileDataState.LOADING -> TileState.LOADING
            TileDataState.LOADED -> TileState.LOADED
            TileDataState.ERROR -> TileState.ERROR
        }
    }
}
