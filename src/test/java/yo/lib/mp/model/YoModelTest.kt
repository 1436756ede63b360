/*
 * Checks the model's startup load on a simulated first launch. Two async access requests share one
 * load task, and both callbacks run once it succeeds. The load leaves the home location, the
 * native landscape infos, the install version, the unit system, one shared HTTP client and the
 * server settings in place.
 */
package yo.lib.mp.model

import android.os.Looper
import http.HttpClients
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestSystem
import units.UnitManager
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.server.YoServer

@RunWith(RobolectricTestRunner::class)
class YoModelTest {
    @Test
    fun twoCallersShareOneStartupLoad() {
        TestSystem.start()
        // A fresh task, so that a load finished by another test in the JVM does not count.
        YoModel.loadTask = YoModel.LoadTask()
        // A first launch: no stored options (other tests of the JVM may have stored some).
        MpOptionsDatabaseAccess.db.optionsQueries.put("options", null)
        GeneralOptions.installVersion = null
        var ready = 0
        // Both requests are made before the load ends, and the count of 2 below shows that each
        // was called back once.
        YoModel.buildAsyncAccess().enqueue { ready++ }
        YoModel.buildAsyncAccess().enqueue { ready++ }
        // Polls the task up to 400 times, idling the main looper with 5 ms sleeps; the success
        // assertion catches a timeout.
        for (i in 0 until 400) {
            if (YoModel.loadTask.isFinished) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(YoModel.loadTask.isSuccess)
        assertSame(YoModel.loadTask, YoModel.requestAccess())
        assertEquals(2, ready)
        assertEquals("Oxford", LocationInfoCollection.get(YoModel.locationManager.resolveHomeId()).name)
        assertTrue(NativeLandscapeIds.IDS.all { LandscapeInfoCollection.get(it) != null })
        // The first launch stores the install version and the system of the device's country.
        assertEquals("1.0", GeneralOptions.installVersion)
        assertEquals("us", UnitManager.getCurrentSystem().id)
        assertSame(HttpClients.get(), HttpClients.get())
        // The server host is one of four numbered hosts.
        assertTrue(YoServer.url.matches(Regex("https://android[1-4]\\.skyweather\\.example")))
        assertEquals("android", YoServer.params["client"])
    }
}
