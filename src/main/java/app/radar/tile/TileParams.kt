/*
 * Identifies a tile by its coordinates together with the time moment and API it is requested for,
 * and reads x, y and zoom from baseTileParams.
 */
package app.radar.tile

open class TileParams(val baseTileParams: TileCoords, val timeMoment: TimeMoment, val api: TileApi) {
    constructor(x: Int, y: Int, zoom: Int, currentTimeMoment: TimeMoment, api: TileApi) : this(TileCoords(x, y, zoom), currentTimeMoment, api)
    val x: Int get() {
        return this.baseTileParams.x
    }

    val y: Int get() {
        return this.baseTileParams.y
    }

    val zoom: Int get() {
        return this.baseTileParams.zoom
    }

    /**
     * Not used by equals or hashCode, and the copy constructor carries it over.
     */
    var highRes = false

    constructor(params: TileParams): this(params.x, params.y, params.zoom, params.timeMoment, params.api) {
        highRes = params.highRes
    }

    /**
     * api and highRes are ignored, so tiles that differ only in layer compare equal, and hashCode
     * stays consistent because it uses only the coordinates.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TileParams) {
            return false
        }

        return this.baseTileParams == other.baseTileParams && this.timeMoment == other.timeMoment
    }
    override fun hashCode(): Int {
        return baseTileParams.hashCode()
    }

    override fun toString(): String {
        return baseTileParams.toString() + ", period=" + timeMoment.period + ", highRes=" + highRes + ", layerId=" + api.layerId
    }
}
