package yo.lib.mp.model.location

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.LocalServer
import yo.lib.mp.model.options.DebugOptions

@RunWith(RobolectricTestRunner::class)
class LocationInfoDownloadTaskTest {
    private val server = LocalServer()

    @Before
    fun setUp() {
        TestSystem.start()
        server.start()
        DebugOptions.setServerUrl(server.url)
    }

    @After
    fun tearDown() {
        server.stop()
        DebugOptions.setServerUrl(null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun run(task: LocationInfoDownloadTask): LocationInfoDownloadTask {
        task.start()
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (task.isFinished) return task
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun placeByIdOrPositionIsStoredAndUnknownIdFails() {
        val byId = run(LocationInfoDownloadTask(ServerLocationInfoRequest("2643744")))
        val district = checkNotNull(byId.info)
        assertEquals("City of London", district.name)
        assertEquals("gn:2643743", district.getServerInfo().cityId)
        assertSame(district, LocationInfoCollection.get("gn:2643744"))

        val byPosition = run(LocationInfoDownloadTask(ServerLocationInfoRequest(40.7f, -74.0f)))
        assertEquals("gn:5128581", byPosition.info?.id)
        assertEquals(-4f, byPosition.info!!.timeZone, 0f)

        val unknown = run(LocationInfoDownloadTask(ServerLocationInfoRequest("gn:1")))
        assertNotNull(unknown.error)
        assertNull(unknown.info)
    }
}
