/*
 * Loads radar capabilities from the local test server and checks how RadarTileProvider and
 * TileOverlayWrapper hand out tiles. loadCapabilities runs before each test: it points the map
 * server URL at the test server, loads the radar model, and builds a TileApi, the current
 * TimeMoment and a TileRepository whose placeholder is loadingTile. A tile request answers
 * loadingTile while its fetch runs; awaitLoaded polls until the answer differs, and serverTile
 * fetches the same tile straight from the server so the bytes can be compared.
 */
package app.radar.tile

import core.RemoteSettings
import http.HttpClients
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerTest
import testing.TestSystem
import tiledata.TileRepository
import tilemap.TileOverlay
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.radar.CapabilitiesData

@RunWith(RobolectricTestRunner::class)
class RadarTilesTest : LocalServerTest() {
    /**
     * Marks a tile that has not arrived; awaitLoaded compares by content, so a server tile with
     * these same bytes would look unloaded.
     */
    private val loadingTile = byteArrayOf(1, 2, 3)
    private lateinit var api: TileApi
    private lateinit var moment: TimeMoment
    private lateinit var repository: TileRepository

    /**
     * The Europe layer's current time step, from a fresh capabilities load.
     */
    @Before
    fun loadCapabilities() {
        TestSystem.loadModel()
        DebugOptions.mapServerUrl = server.url
        // During the load, every long setting reads 0; the default settings are put back right
        // after.
        YoModel.remoteConfig = YoRemoteConfig(object : RemoteSettings by RemoteSettings.Default() {
            override fun getLong(key: String): Long = 0L
        })
        // Cleared before the load; afterwards the test reads the authentication data the load left
        // in the model.
        YoModel.radar.authenticationData = null
        TestSystem.runToEnd(YoModel.radar.load())
        YoModel.remoteConfig = YoRemoteConfig(RemoteSettings.Default())
        val image = checkNotNull(YoModel.radar.capabilities).capabilitiesData
            .getImageData(CapabilitiesData.ID_EUROPE_RADAR_AND_PRECIP_FORECAST)!!
        // Tile requests use the server URL, the Europe layer's id and the auth header obtained by
        // the load.
        api = TileApi(server.url, image.id, YoModel.radar.authenticationData!!.authHeaderValue!!)
        moment = TimeMoment(image.times!!.getCurrent()!!)
        // The repository's minimum zoom is the layer extent's minimum zoom.
        repository = TileRepository(loadingTile, image.extent!!.minZoom)
    }

    @After
    fun restore() {
        // Clears the map server URL set before each test.
        DebugOptions.mapServerUrl = null
    }

    @Test
    fun providerServesServerTilesEmptyOutsideTheExtentAndReportsAllLoadedOnce() {
        val wrapper = TileOverlayWrapper("now", true)
        val provider = RadarTileProvider(repository, moment, api, TileStateRegistry(wrapper), wrapper)
        var allLoaded = 0
        provider.onAllLoadedCallback = { allLoaded++ }
        // Central Europe, and the far north Pacific, at zoom 4.
        provider.addLoadingItems(listOf(TileCoords(8, 5, 4), TileCoords(0, 0, 4)))
        assertArrayEquals(loadingTile, provider.getTile(8, 5, 4))
        assertArrayEquals(loadingTile, provider.getTile(0, 0, 4))

        val inside = awaitLoaded { provider.getTile(8, 5, 4) }
        // The first tile has arrived but the second is still pending, so the callback has not
        // fired.
        assertEquals(0, allLoaded)
        val outside = awaitLoaded { provider.getTile(0, 0, 4) }
        assertArrayEquals(serverTile(8, 5, 4), inside)
        // The tile outside the layer's extent is an empty array, not a server fetch.
        assertEquals(0, outside.size)
        assertEquals(1, allLoaded)
        provider.getTile(8, 5, 4)
        // A later request for a loaded tile does not fire the callback again.
        assertEquals(1, allLoaded)
    }

    @Test
    fun overlayWrapperFollowsTheProvidersLoadingShowingAndResets() {
        val wrapper = TileOverlayWrapper("now", true)
        val provider = RadarTileProvider(repository, moment, api, TileStateRegistry(wrapper), wrapper)
        val overlay = TileOverlay(provider)
        wrapper.attachOverlay(overlay)
        wrapper.hide()
        assertArrayEquals(loadingTile, overlay.getTile(8, 5, 4))
        assertFalse(wrapper.loaded.value)
        // While hidden, the overlay gets loadingTile and the wrapper reports tiles still loading.
        assertTrue(wrapper.hasLoadingTiles())

        // The map asks again until the tile has come.
        val tile = awaitLoaded { provider.getTile(8, 5, 4) }
        assertTrue(wrapper.loaded.value)
        // Tiles that arrive while hidden set needsReset, and the overlay keeps returning
        // loadingTile until shown.
        assertTrue(wrapper.needsReset)
        assertArrayEquals(loadingTile, overlay.getTile(8, 5, 4))
        wrapper.show()
        assertTrue(wrapper.isVisible())
        // Showing clears needsReset, and the overlay then passes the loaded tile through.
        assertFalse(wrapper.needsReset)
        assertArrayEquals(tile, overlay.getTile(8, 5, 4))

        // Hidden with loading not allowed, the overlay gets empty tiles and waits for a reset.
        wrapper.hide()
        provider.tileLoadingAllowed = false
        wrapper.reset()
        // After reset, hidden with loading disallowed, the overlay gets an empty array and
        // needsReset is set again.
        assertEquals(0, overlay.getTile(8, 5, 4).size)
        assertTrue(wrapper.needsReset)
        wrapper.show()
        assertFalse(wrapper.needsReset)
        provider.tileLoadingAllowed = true
        // Shown again with loading allowed, the overlay returns the tile loaded earlier.
        assertArrayEquals(tile, overlay.getTile(8, 5, 4))
    }

    /**
     * Polls up to 400 times, 5 ms apart (about 2 s plus call time), and fails if the tile is still
     * loadingTile.
     */
    private fun awaitLoaded(getTile: () -> ByteArray): ByteArray {
        for (i in 0 until 400) {
            val tile = getTile()
            if (!tile.contentEquals(loadingTile)) return tile
            Thread.sleep(5)
        }
        throw AssertionError("tile still loading")
    }

    private fun serverTile(x: Int, y: Int, zoom: Int): ByteArray {
        // Builds the same tile URL the provider uses and sends it with the same Authorization
        // header through the shared HTTP client, returning the body's bytes.
        val request = Request.Builder().url(api.buildTileUrl(TileParams(x, y, zoom, moment, api)))
            .header("Authorization", api.authHeaderValue).build()
        return HttpClients.get().newCall(request).execute().use { checkNotNull(it.body).bytes() }
    }
}
