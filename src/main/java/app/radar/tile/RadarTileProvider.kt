/*
 * Serves radar tile bytes for one time moment and API by asking the repository for data and
 * recording each tile's resolved state in the shared registry. addLoadingItems seeds a batch of
 * tracked keys, and when the last tracked tile reaches an error or loaded state,
 * onAllLoadedCallback fires. In LOADING_TILES_ONLY mode every request returns the repository's
 * loading tile. When the wrapper is hidden and loading is not allowed, an empty tile is returned
 * and the wrapper is marked for reset.
 */
package app.radar.tile

import core.DebugFlags
import core.Log
import app.system.Logger
import tiledata.TileRepository
import tilemap.TileProvider

class RadarTileProvider(
    private val myTileRepository: TileRepository,
    private val myTimeMoment: TimeMoment,
    private val myApi: TileApi,
    private val tileStateRegistry: TileStateRegistry,
    wrapper: TileOverlayWrapper? = null
) :
    TileProvider {

    private var loadMode = TileLoadMode.ALLOW_ALL
    private val emptyTile: ByteArray = ByteArray(0)
    /**
     * Maps tileKey values ("x_y_zoom") to state, and holds entries only while a seeded batch is
     * pending.
     */
    private val loadingTiles = mutableMapOf<String, TileState>()
    var wrapper: TileOverlayWrapper? = null
    var tileLoadingAllowed = true
    var errorCallback: ((error: Throwable) -> Unit)? = null
    var onAllLoadedCallback: (() -> Unit)? = null

    init {
        this.wrapper = wrapper
    }

    override fun getTile(x: Int, y: Int, zoom: Int): ByteArray {
        val tileCoords = TileParams(x, y, zoom,  myTimeMoment, myApi)
        if (loadMode == TileLoadMode.LOADING_TILES_ONLY) {
            return myTileRepository.getLoadingTile()
        }
        // With no wrapper the left side is null rather than false, so a missing wrapper never
        // takes this branch.
        if (this.wrapper?.isVisible() == false && !tileLoadingAllowed) {
            wrapper?.needsReset = true
            return emptyTile
        }

        // With a high-res zoom of 7, zoom 7 is marked high-res, zoom 6 gets the empty tile, and
        // zoom 8 is served at normal resolution.
        if (myTileRepository.getHighResZoom() == zoom) {
            tileCoords.highRes = true
        } else if (zoom < myTileRepository.getHighResZoom()) {
            Log.warning("RadarTileProvider", "getTile: WARNING, unsupported zoom level requested $zoom")
            return emptyTile
        }

        val data = myTileRepository.getTileData(tileCoords)
        if (DebugFlags.isDebug && data == null) error("getTile: tile data empty for $tileCoords")
        if (data == null) {
            Logger.warn("RadarTileProvider", "getTile: tile data empty")
            return emptyTile
        }

        val tileState: TileState = TileStateResolver.resolve(data)
        if (tileStateRegistry.getState(tileCoords) != tileState) {
            tileStateRegistry.setState(tileCoords, tileState)
        }

        // While a batch is pending, any tile that resolves to LOADING is added to it, even if it
        // was not seeded.
        if (loadingTiles.isNotEmpty() && tileState == TileState.LOADING) {
            val key = TileOverlayWrapper.tileKey(tileCoords)
            this.loadingTiles[key] = tileState
        }

        // Once the last tracked tile has finished, report that everything is loaded
        if (loadingTiles.isNotEmpty()) {
            if (tileState.isError() or tileState.isLoaded()) {
                val key = TileOverlayWrapper.tileKey(tileCoords)
                // remove returns null for keys that are not tracked, so only a tracked tile
                // finishing can fire the callback.
                val itemRemoved = this.loadingTiles.remove(key)
                if (itemRemoved != null && this.loadingTiles.isEmpty()) {
                    onAllLoadedCallback?.invoke()
                }
            }
        }
        Logger.debug("RadarTileProvider", "getTile: $tileCoords state=%s",  data.state)
        return data.bytes
    }

    fun addLoadingItems(items: List<TileCoords>) {
        items.forEach() { seed -> loadingTiles[TileOverlayWrapper.tileKey(TileParams(seed, myTimeMoment, myApi))] = TileState.DEFAULT }
    }

    enum class TileLoadMode { LOADING_TILES_ONLY, ALLOW_ALL }

    companion object
}
