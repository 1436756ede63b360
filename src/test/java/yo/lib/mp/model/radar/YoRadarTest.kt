/*
 * Exercises YoModel.radar against the local server. A first load fetches a token and then
 * capabilities. A repeated load reuses both. Capabilities that have expired are fetched again
 * while the token is kept. An expired token is renewed while the capabilities stay. A load that
 * cannot reach the service fails and keeps what it had. Expiry of capabilities is steered through
 * timeoutMin, which the replaced remote config reports for the capabilities timeout key.
 */
package yo.lib.mp.model.radar

import core.RemoteSettings
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import testing.LocalServerTest
import testing.TestSystem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.options.DebugOptions

@RunWith(RobolectricTestRunner::class)
class YoRadarTest : LocalServerTest() {
    /**
     * getLong reads this field on every call, so changing it changes at once whether the cached
     * capabilities count as expired: 0 makes them expired, 30 keeps them.
     */
    private var timeoutMin = 30L
    private val radar get() = YoModel.radar

    @Before
    fun pointAtServer() {
        TestSystem.loadModel()
        DebugOptions.mapServerUrl = server.url
        val defaults = RemoteSettings.Default()
        // Kotlin delegation by defaults forwards every other member of RemoteSettings, and getLong
        // is overridden for the one timeout key only.
        YoModel.remoteConfig = YoRemoteConfig(object : RemoteSettings by defaults {
            override fun getLong(key: String): Long =
                if (key == "radar_capabilities_expired_timeout_min") timeoutMin else defaults.getLong(key)
        })
        // A token and capabilities of an earlier server are of no use here.
        radar.authenticationData = null
        // Together with the cleared token, a timeout of 0 makes the first load fetch both the
        // token and the capabilities from this server.
        timeoutMin = 0
    }

    @After
    fun restore() {
        DebugOptions.mapServerUrl = null
        YoModel.remoteConfig = YoRemoteConfig(RemoteSettings.Default())
    }

    @Test
    fun loadGetsTokenThenCapabilitiesAndFetchesThemAgainOnceExpired() {
        val task = radar.load()
        // A second load call while the first is still running returns the same task.
        assertSame(task, radar.load())
        assertTrue(radar.isLoading)
        assertTrue(TestSystem.runToEnd(task).isSuccess)
        // The timeout goes back to 30 right after the load, so the getters below do not treat the
        // fresh capabilities as expired.
        timeoutMin = 30
        assertTrue(radar.isAuthenticationDatValid)
        val token = radar.authenticationData
        val capabilities = checkNotNull(radar.capabilities)
        val europe = checkNotNull(capabilities.capabilitiesData.getImageData(CapabilitiesData.ID_EUROPE_RADAR_AND_PRECIP_FORECAST))
        assertNotNull(europe.times?.getCurrent())
        assertTrue(europe.extent!!.maxLat > europe.extent!!.minLat)

        assertTrue(TestSystem.runToEnd(radar.load()).isSuccess)
        assertSame(token, radar.authenticationData)
        assertSame(capabilities, radar.capabilities)

        timeoutMin = 0
        // With a timeout of 0, the capabilities getter itself returns null, because the cached
        // value counts as expired.
        assertNull(radar.capabilities)
        assertTrue(TestSystem.runToEnd(radar.load()).isSuccess)
        timeoutMin = 30
        assertSame(token, radar.authenticationData)
        // The token is kept, but the capabilities were fetched again as a new object.
        assertNotSame(capabilities, radar.capabilities)
    }

    @Test
    fun anExpiredTokenIsRenewedWhileTheCachedCapabilitiesStay() {
        TestSystem.runToEnd(radar.load())
        timeoutMin = 30
        val capabilities = checkNotNull(radar.capabilities)
        val expired = checkNotNull(radar.authenticationData)
        // A timestamp of 0 makes the token look as old as possible, so the next load has to renew
        // it.
        expired.timestamp = 0L
        assertTrue(TestSystem.runToEnd(radar.load()).isSuccess)
        assertNotSame(expired, radar.authenticationData)
        assertTrue(radar.isAuthenticationDatValid)
        assertSame(capabilities, radar.capabilities)
    }

    @Test
    fun loadWithServiceDownEndsInErrorAndKeepsWhatItHad() {
        TestSystem.runToEnd(radar.load())
        timeoutMin = 30
        val token = checkNotNull(radar.authenticationData)
        val capabilities = checkNotNull(radar.capabilities)

        // A server that is started and then stopped leaves a url that nothing listens on.
        val down = LocalServer()
        down.start()
        DebugOptions.mapServerUrl = down.url
        down.stop()
        timeoutMin = 0
        // With a timeout of 0, the cached capabilities count as expired, so the load has to reach
        // the dead url and fails. The assertions that follow show that the failure keeps the old
        // token and capabilities.
        assertNotNull(TestSystem.runToEnd(radar.load()).error)
        timeoutMin = 30
        assertSame(token, radar.authenticationData)
        assertSame(capabilities, radar.capabilities)
    }
}
