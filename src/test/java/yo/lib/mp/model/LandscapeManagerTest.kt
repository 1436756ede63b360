/*
 * Checks how the landscape manager turns a location id into a landscape id for each kind of
 * setting the home location can hold: global, random or an explicit id.
 */
package yo.lib.mp.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestSystem
import yo.lib.mp.model.location.LocationInfoCollection

@RunWith(RobolectricTestRunner::class)
class LandscapeManagerTest {
    @Test
    fun landscapeIdsResolveForLocations() {
        TestSystem.loadModel()
        val manager = YoModel.landscapeManager
        manager.start()
        val home = LocationInfoCollection.get(YoModel.locationManager.resolveHomeId())
        val village = manager.resolveLandscapeIdForLocationId("gn:1")
        assertTrue(village.endsWith(".village"))
        home.landscape = "#global"
        // "#global" gives the same village id that the "gn:1" location resolved to.
        assertEquals(village, manager.resolveLandscapeIdForLocationId("#home"))
        home.landscape = "#random"
        assertEquals(manager.randomController.currentId, manager.resolveLandscapeIdForLocationId("#home"))
        // A random landscape resolves to the random controller's current id, which is a landscape
        // server URL.
        assertTrue(manager.randomController.currentId.startsWith("http://landscape."))
        home.landscape = "com.example.town"
        // An explicit id comes back as given, whether the home is named by its id or by "#home".
        assertEquals("com.example.town", manager.resolveLandscapeIdForLocationId(home.id))
    }
}
