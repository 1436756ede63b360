/*
 * Tile parameters carrying a mutable data state, printed as coordinates, state and period instead
 * of the base format.
 */
package app.radar.tile

import tiledata.TileDataState

class StatefulTileParams(tileParams: TileParams, var state: TileDataState): TileParams(tileParams.baseTileParams, tileParams.timeMoment, tileParams.api) {

    override fun toString(): String {
        return "x=$x, y=$y, state=$state, period=${timeMoment.period}"
    }}
