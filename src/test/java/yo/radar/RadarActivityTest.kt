package yo.radar

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import core.RemoteSettings
import app.radar.tile.TileApi
import app.radar.tile.TileParams
import app.radar.tile.TimeMoment
import http.HttpClients
import java.time.Duration
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ScreenTest
import testing.TestSystem
import tilemap.MapView
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.radar.CapabilitiesData

/**
 * The radar screen, opened as the main menu's radar item opens it.
 */
@RunWith(RobolectricTestRunner::class)
class RadarActivityTest : ScreenTest() {
    /**
     * Resets what the test changed, so later tests use the default server and remote settings.
     */
    @After
    fun restore() {
        DebugOptions.mapServerUrl = null
        YoModel.remoteConfig = YoRemoteConfig(RemoteSettings.Default())
    }

    @Test
    fun showsTheCurrentTimeStepsServerTilesOverTheMap() {
        loadModel()
        DebugOptions.mapServerUrl = server.url
        // This server's token and capabilities, as the radar tests load them: a token of an
        // earlier server is of no use here, and capabilities expire at once while loading.
        YoModel.radar.authenticationData = null
        YoModel.remoteConfig = YoRemoteConfig(object : RemoteSettings by RemoteSettings.Default() {
            override fun getLong(key: String): Long = 0L
        })
        TestSystem.runToEnd(YoModel.radar.load())
        // Only the load ran with every long setting at 0. The screen itself starts with the
        // defaults.
        YoModel.remoteConfig = YoRemoteConfig(RemoteSettings.Default())

        val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), "yo.radar.RadarActivity")
        val activity = start(RadarActivity::class.java, intent)
        // The map is the first child of the activity's content view.
        val map = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as MapView
        // The placeholder's bytes, used below to tell a tile still loading from a loaded one.
        val loadingTile = activity.resources.openRawResource(R.raw.radar_tile_loading).use { it.readBytes() }

        // The map asks again while tiles are loading, until every tile has come.
        for (i in 0 until 200) {
            // Waits until at least one tile is shown and none still holds the placeholder. That is
            // 200 rounds of 100 ms of looper time, up to 20 s.
            if (map.childCount > 0 && shownTiles(map).values.none { it.contentEquals(loadingTile) }) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // idleFor only advances the main looper's clock. The short real sleep gives the tile
            // downloads on other threads time to finish.
            Thread.sleep(5)
        }
        // The Europe layer's extent at its lowest zoom, 3: three columns, three rows; the east
        // column lies just outside it, and its tiles are empty.
        val shown = shownTiles(map)
        // Keys are "x_y_zoom": x 3 to 5 and y 1 to 3 at zoom 3, so "3_1_3" to "5_3_3", nine tiles.
        // With single digits, string sort matches this order.
        assertEquals((3..5).flatMap { x -> (1..3).map { y -> "${x}_${y}_3" } }, shown.keys.sorted())
        assertEquals(0, shown.getValue("5_2_3").size)
        val image = YoModel.radar.capabilities!!.capabilitiesData.getImageData(CapabilitiesData.ID_EUROPE_RADAR_AND_PRECIP_FORECAST)!!
        val api = TileApi(server.url, image.id, YoModel.radar.authenticationData!!.authHeaderValue!!)
        val moment = TimeMoment(image.times!!.getCurrent()!!)
        for ((key, bytes) in shown) {
            val (x, y, zoom) = key.split("_").map { it.toInt() }
            // Each shown tile must match the server's bytes for the same x, y and zoom at the
            // current time step, fetched with the same auth header.
            assertArrayEquals(serverTile(api, TileParams(x, y, zoom, moment, api)), bytes)
        }
        // All loaded, the map is not asked again.
        val first = map.getChildAt(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The same child object after 500 ms shows that no reload replaced the tiles.
        assertSame(first, map.getChildAt(0))
    }

    /**
     * The bytes of each tile image on the map, by its tag.
     */
    private fun shownTiles(map: MapView): Map<String, ByteArray> = (0 until map.childCount).associate {
        val view = map.getChildAt(it) as ImageView
        // The tag holds the tile key. createdFromBytes is the bytes Robolectric's shadow decoded
        // the bitmap from.
        view.tag as String to shadowOf((view.drawable as BitmapDrawable).bitmap).createdFromBytes
    }

    private fun serverTile(api: TileApi, params: TileParams): ByteArray {
        val request = Request.Builder().url(api.buildTileUrl(params)).header("Authorization", api.authHeaderValue).build()
        return HttpClients.get().newCall(request).execute().use { checkNotNull(it.body).bytes() }
    }
}
