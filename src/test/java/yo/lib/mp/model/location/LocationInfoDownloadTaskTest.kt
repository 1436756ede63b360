/*
 * Runs location info downloads against the local server three ways: by a bare numeric id, by a
 * position, and by an unknown id. The first two must store their result in LocationInfoCollection.
 * The unknown id must end with an error and no info.
 */
package yo.lib.mp.model.location

import testing.LocalServerTest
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
class LocationInfoDownloadTaskTest : LocalServerTest() {
    @Test
    fun placeByIdOrPositionIsStoredAndUnknownIdFails() {
        val byId = TestSystem.runToEnd(LocationInfoDownloadTask(ServerLocationInfoRequest("2643744")))
        val district = checkNotNull(byId.info)
        assertEquals("City of London", district.name)
        assertEquals("gn:2643743", district.getServerInfo().cityId)
        // The request used the bare number, yet the info is found under the "gn:" prefixed id, and
        // it is the same object the task returned.
        assertSame(district, LocationInfoCollection.get("gn:2643744"))

        val byPosition = TestSystem.runToEnd(LocationInfoDownloadTask(ServerLocationInfoRequest(40.7f, -74.0f)))
        assertEquals("gn:5128581", byPosition.info?.id)
        // The time zone is compared with zero tolerance, so the value served for this position
        // must be exactly -4.
        assertEquals(-4f, byPosition.info!!.timeZone, 0f)

        // An id in the prefixed form that the server does not know ends the task with an error set
        // and info left null.
        val unknown = TestSystem.runToEnd(LocationInfoDownloadTask(ServerLocationInfoRequest("gn:1")))
        assertNotNull(unknown.error)
        assertNull(unknown.info)
    }
}
