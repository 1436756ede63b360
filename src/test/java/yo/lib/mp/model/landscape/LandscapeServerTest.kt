/*
 * Checks the landscape server's helpers. They convert between short ids and landscape URLs, build
 * file download URIs, locate the cache folder of a remote landscape and append base query
 * parameters. The last test checks the info made from a native landscape's manifest JSON.
 */
package yo.lib.mp.model.landscape

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandscapeServerTest {
    private val url = "http://landscape.weather-app.example/l/123"

    @After
    fun tearDown() {
        // Lets work that a test posted to the main looper finish before the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun shortIdComesFromTheLandscapeUrl() {
        assertEquals(url, LandscapeServer.resolvePhotoLandscapeUrl("123"))
        assertEquals("123", LandscapeServer.parseShortId(url))
        // The "#commento" fragment is dropped before the short id is taken.
        assertEquals("123", LandscapeServer.parseShortId("$url#commento"))
        assertTrue(LandscapeServer.isLandscapeCommentoUrl("$url#commento"))
        assertFalse(LandscapeServer.isLandscapeUrl("http://other.example/l/123"))
        // A URL without the path that carries the short id is refused with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { LandscapeServer.parseShortId("http://landscape.weather-app.example") }
        // getShortId only cuts after the first "/", so it is no use on a URL.
        assertEquals("/landscape.weather-app.example/l/123", LandscapeServer.getShortId(url))
        // The files come over https.
        assertEquals("https://landscape.weather-app.example/l/123/landscape.yla", LandscapeServer.createFileDownloadUri("$url#commento", "landscape.yla"))
    }

    @Test
    fun remoteLandscapeIsCachedUnderItsShortId() {
        TestSystem.start()
        val dir = LandscapeServer.getLandscapeDirForRemoteLandscape(url)
        assertTrue(LandscapeServer.cachePath.endsWith("/cache/landscape"))
        // The folder of a remote landscape is the cache path plus its short id, here 123.
        assertEquals(LandscapeServer.cachePath + "/123", dir.path)
    }

    @Test
    fun baseParamsJoinTheQuery() {
        val params = LinkedHashMap<String, String>()
        params["client"] = "test"
        params["build"] = "7"
        // A LinkedHashMap keeps insertion order, which the query strings below depend on.
        LandscapeServer.defaultParams = params
        assertEquals("http://x.example/api?client=test&build=7", LandscapeServer.addBaseParams("http://x.example/api"))
        // Parameters follow "?" when the URL has no query and "&" when it already has one.
        assertEquals("http://x.example/api?a=1&client=test&build=7", LandscapeServer.addBaseParams("http://x.example/api?a=1"))
    }

    @Test
    fun nativeManifestGivesSealedInfoInItsAssetFolder() {
        TestSystem.start()
        val json = """{"id": "com.yowindow.town", "name": "Town", "isPanDownAllowed": true}"""
        val info = NativeLandscapeDescription(json).createInfo()
        assertEquals("com.yowindow.town", info.id)
        assertEquals("landscape/town", info.localPath)
        assertEquals("Town", info.manifest.name)
        // The JSON asks for pan-down, yet the manifest says no.
        assertFalse(info.manifest.isPanDownAllowed)
        // The manifest of a native info is sealed, so setting a field throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { info.manifest.name = "Other" }
        assertTrue(NativeLandscapeIds.isNative(info.id))
        // A native id with a prefix added is not native.
        assertFalse(NativeLandscapeIds.isNative("x.com.yowindow.town"))
    }
}
