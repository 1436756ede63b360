/*
 * Checks what a LocationManager load does in three cases. With an empty locationInfo table it adds
 * a default city and stores it as home. On a later load it reads locations put into the table
 * directly. A load cancelled at once ends cancelled. Each load uses a new manager, whose load task
 * must finish within one idle of the main looper.
 */
package yo.lib.mp.model.location

import testing.TestSystem
import android.os.Looper
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import app.system.RsSystemContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

@RunWith(RobolectricTestRunner::class)
class LocationManagerLoadTaskTest {
    /**
     * There is no polling: the load must complete within the single idle below, or the isSuccess
     * assertion fails.
     */
    private fun load(): LocationManager {
        val manager = LocationManager()
        manager.loadTask.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(manager.loadTask.isSuccess)
        return manager
    }

    @Test
    fun firstRunAddsDefaultCityThenStoredLocationsLoad() {
        TestSystem.start()
        // The same queries object is used below to reach the SQL driver, read by reflection from
        // the private field driver declared on TransacterImpl's superclass; a raw DELETE then
        // empties locationInfo.
        val queries = MpOptionsDatabaseAccess.db.locationInfoQueries
        // The database outlives test classes: start from no stored locations.
        val field = TransacterImpl::class.java.superclass.getDeclaredField("driver").apply { isAccessible = true }
        (field.get(queries) as SqlDriver).execute(null, "DELETE FROM locationInfo", 0)

        // First run: no stored locations, so the default city is added, stored and made home.
        var manager = load()
        // With no stored rows, the load adds "gn:2640729", and it resolves as the home id.
        assertEquals("gn:2640729", manager.resolveHomeId())
        assertEquals("Oxford", LocationInfoCollection.get(manager.resolveId("#home")).name)
        assertTrue("gn:2640729" in queries.selectAll().executeAsList().map { it.id })

        // A later run reads the stored locations and the stored home.
        queries.put("gn:2643743", """{"landscape":"com.yowindow.town","server":{"id":"gn:2643743","name":"London",
            "path":"2635167/6269131/2643743","latitude":"51.51","longitude":"-0.13","e_time_zone":"00:00"}}""")
        // The row for London was put straight into the table, so this load reads both it and the
        // home stored by the first load.
        manager = load()
        assertEquals("gn:2640729", manager.resolveHomeId())
        // The bare number finds the info stored under "gn:2643743".
        val london = LocationInfoCollection.get("2643743")
        assertEquals("London", london.name)
        assertEquals("com.yowindow.town", london.findLandscapeId())
        assertEquals(51.51, london.earthPosition.latitude, 1e-9)

        // A load cancelled while it reads applies nothing.
        manager = LocationManager()
        manager.loadTask.start()
        // Cancelling straight after start, before the looper runs, is only checked to leave the
        // task cancelled.
        manager.loadTask.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(manager.loadTask.isCancelled)
    }
}
