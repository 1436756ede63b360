package tiledata

import app.radar.tile.NotEmptyTileFilter
import app.radar.tile.TileParams
import http.HttpClients
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import yo.lib.mp.model.radar.RadarServer

/**
 * The radar tiles of the overlays, by tile and time step. A tile asked for the first time is
 * downloaded from the service (on the HTTP client's threads) and answered meanwhile with the
 * [loadingTile]. The service's answers are kept; a failed download is answered once, and the next
 * ask downloads it again. The map may ask from any thread.
 */
class TileRepository(private val loadingTile: ByteArray, private val highResZoom: Int) {
    private val store = TileDataStore(NotEmptyTileFilter())
    /**
     * Tiles with no kept answer: LOADING while downloading, and answers the store rejected. The
     * store's filter has the first say on every answer.
     */
    private val pending = HashMap<TileParams, TileData>()

    fun getLoadingTile(): ByteArray = loadingTile

    /**
     * The lowest zoom the layer serves.
     */
    fun getHighResZoom(): Int = highResZoom

    @Synchronized
    fun getTileData(params: TileParams): TileData {
        store.get(params)?.let { return it }
        val data = pending[params]
        if (data != null) {
            // An ERROR tile is answered once. Dropping it makes the next ask start a new download.
            if (data.state == TileDataState.ERROR) pending.remove(params)
            return data
        }
        // Set to pending before the download starts, so asks made meanwhile get this tile instead
        // of a second download.
        val loading = TileData(TileDataState.LOADING, loadingTile)
        pending[params] = loading
        download(TileParams(params))
        return loading
    }

    private fun download(params: TileParams) {
        val request = Request.Builder()
            .url(params.api.buildTileUrl(params))
            .header(RadarServer.authorizationHeader, params.api.authHeaderValue)
            .build()
        HttpClients.get().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                finish(params, TileData(TileDataState.ERROR, ByteArray(0)))
            }

            override fun onResponse(call: Call, response: Response) {
                val bytes = try {
                    // use closes the response. A non-success status, a missing body or a failed
                    // read all become ERROR.
                    response.use { if (it.isSuccessful) it.body?.bytes() else null }
                } catch (e: IOException) {
                    null
                }
                finish(params, if (bytes == null) TileData(TileDataState.ERROR, ByteArray(0)) else TileData(TileDataState.LOADED, bytes))
            }
        })
    }

    /**
     * Synchronized with getTileData, since the callbacks run on the HTTP client's threads.
     */
    @Synchronized
    private fun finish(params: TileParams, data: TileData) {
        // An answer the store keeps leaves pending. One it rejects replaces the LOADING tile in
        // pending and is answered from there.
        if (store.put(params, data)) pending.remove(params) else pending[params] = data
    }
}
