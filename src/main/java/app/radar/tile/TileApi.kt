package app.radar.tile

/**
 * The radar service's tiles of one image layer, asked with the token of the capabilities load
 * ([authHeaderValue], "Bearer ...").
 */
class TileApi(private val baseUrl: String, val layerId: Int, val authHeaderValue: String) {
    /**
     * For example base/api/v1/image/tile/4/8/5/2024-05-01T12:00:00.000Z/5: zoom, x, y, time step
     * and layer.
     */
    fun buildTileUrl(params: TileParams): String {
        // All trailing slashes of baseUrl are dropped, so exactly one slash joins it to the path.
        return baseUrl.trimEnd('/') + "/" + TILE_PATH + "/" + params.zoom + "/" + params.x + "/" + params.y + "/" +
            params.timeMoment.period + "/" + layerId
    }

    private companion object {
        const val TILE_PATH = "api/v1/image/tile"
    }
}
