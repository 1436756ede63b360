package yo.radar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import app.radar.tile.RadarTileProvider
import app.radar.tile.TileApi
import app.radar.tile.TileCoords
import app.radar.tile.TileOverlayWrapper
import app.radar.tile.TileStateRegistry
import app.radar.tile.TimeMoment
import eb.BaseActivity
import host.Host
import tiledata.TileRepository
import tilemap.MapView
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.radar.CapabilitiesData
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

/**
 * The radar screen: the Europe radar layer's current time step over the map, across the layer's
 * extent at its lowest zoom. The map keeps the loading tile it got until the overlay is reset, and
 * nothing tells when a tile arrives: while tiles are loading, the overlay is reset every
 * [RESET_MS] so the map asks again, until the provider reports all loaded.
 */
class RadarActivity : BaseActivity<Fragment>(Host.getInstance().taskQueue) {
    private lateinit var map: MapView
    private val handler = Handler(Looper.getMainLooper())
    private var wrapper: TileOverlayWrapper? = null
    /**
     * Set by the provider's all-loaded callback; it ends the reset loop.
     */
    private var allLoaded = false

    private val resetWhileLoading = object : Runnable {
        override fun run() {
            // Returning without reposting is the only way the loop ends while the screen is open.
            if (allLoaded) return
            wrapper?.reset()
            // Reposts itself, so a reset runs every 100 ms until all tiles are in.
            handler.postDelayed(this, RESET_MS)
        }
    }

    override fun doCreate(savedInstanceState: Bundle?) {
        map = MapView(this)
        setContentView(map)
        // The load can finish after the screen has closed; nothing is shown then.
        YoModel.radar.load().runWhenFinished { if (!isDestroyed) showCurrentTime() }
    }

    private fun showCurrentTime() {
        val radar = YoModel.radar
        // If the layer, its current time or the authentication is missing, the map stays without
        // an overlay.
        val image = radar.capabilities?.capabilitiesData?.getImageData(CapabilitiesData.ID_EUROPE_RADAR_AND_PRECIP_FORECAST) ?: return
        val period = image.times?.getCurrent() ?: return
        val authHeaderValue = radar.authenticationData?.authHeaderValue ?: return
        val extent = checkNotNull(image.extent)
        // The lowest zoom covers the extent with the fewest tiles.
        val zoom = extent.minZoom
        val left = tileX(extent.minLon, zoom)
        val right = tileX(extent.maxLon, zoom)
        // Rows grow southward, so the northern edge gives the top row.
        val top = tileY(extent.maxLat, zoom)
        val bottom = tileY(extent.minLat, zoom)

        // One loading image for every tile not yet loaded; use closes the stream once it is read.
        val loadingTile = resources.openRawResource(R.raw.radar_tile_loading).use { it.readBytes() }
        val wrapper = TileOverlayWrapper(period, true)
        val provider = RadarTileProvider(TileRepository(loadingTile, zoom), TimeMoment(period),
            TileApi(radar.baseUrl, image.id, authHeaderValue), TileStateRegistry(wrapper), wrapper)
        // Both ends are included: columns 3..5 and rows 2..3 give 6 tiles.
        provider.addLoadingItems((left..right).flatMap { x -> (top..bottom).map { y -> TileCoords(x, y, zoom) } })
        provider.onAllLoadedCallback = { allLoaded = true }
        // Kept before the overlay is attached, so the reset loop and doDestroy reach it.
        this.wrapper = wrapper
        wrapper.attachOverlay(map.addTileOverlay(provider))
        map.moveCamera(zoom, left, top, right, bottom)
        handler.postDelayed(resetWhileLoading, RESET_MS)
    }

    override fun doDestroy() {
        // Removes a pending reset so none runs after the screen is gone.
        handler.removeCallbacks(resetWhileLoading)
        wrapper?.removeOverlay()
    }

    private companion object {
        const val RESET_MS = 100L

        /**
         * The column of [lon] in the Web Mercator tile grid of [zoom].
         */
        fun tileX(lon: Double, zoom: Int): Int = floor((lon + 180) / 360 * (1 shl zoom)).toInt()

        /**
         * The row of [lat] in the Web Mercator tile grid of [zoom].
         */
        fun tileY(lat: Double, zoom: Int): Int {
            val rad = Math.toRadians(lat)
            // At zoom 2, latitude 0 gives (1 − ln 1 / π) / 2 × 4 = 2. The formula has no value at
            // ±90°.
            return floor((1 - ln(tan(rad) + 1 / cos(rad)) / PI) / 2 * (1 shl zoom)).toInt()
        }
    }
}
