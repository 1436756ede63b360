/*
 * Registers two landscape infos, one already notified, and a location whose server JSON lists
 * those two plus a third that was never registered. It checks that findLandscapesToNotifyAbout
 * returns only ids that are registered and not yet notified. It then checks that
 * markAllLandscapesNotified empties that list by setting the flag on the stored info objects
 * themselves.
 */
package yo.lib.mp.model.location

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.LocationLandscapeUtil
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer

@RunWith(RobolectricTestRunner::class)
class LocationLandscapeUtilTest {
    @Test
    fun listsThenMarksLandscapesNotNotified() {
        TestSystem.start()
        // LandscapeInfoCollection is reached statically and outlives a single test, so
        // initComplete is called only when nothing has initialized it yet.
        if (!LandscapeInfoCollection.isInitialized) LandscapeInfoCollection.initComplete()
        LandscapeInfoCollection.put(LandscapeInfo(LandscapeServer.resolvePhotoLandscapeUrl("ll7new")))
        val seen = LandscapeInfo(LandscapeServer.resolvePhotoLandscapeUrl("ll7seen"))
        seen.isNotified = true
        LandscapeInfoCollection.put(seen)
        // "ll7absent" is not loaded yet, so it is not listed.
        val info = LocationInfo(null)
        // readJson returns true here, so a location with only an id, a name, coordinates and a
        // landscapes list is accepted.
        assertTrue(info.readJson(JsonUtil.parseObject("""{"server":{"id":"gn:7000007","name":"Testville",
            "latitude":"10","longitude":"20","landscapes":[{"id":"ll7new"},{"id":"ll7seen"},{"id":"ll7absent"}]}}""")))
        LocationInfoCollection.put(info)

        // "ll7seen" is left out because it is already notified, and "ll7absent" is left out
        // because it has no info in the collection.
        assertArrayEquals(arrayOf("ll7new"), LocationLandscapeUtil.findLandscapesToNotifyAbout("gn:7000007"))
        LocationLandscapeUtil.markAllLandscapesNotified("gn:7000007")
        assertArrayEquals(arrayOf<String>(), LocationLandscapeUtil.findLandscapesToNotifyAbout("gn:7000007"))
        // The flag is read back from the collection, so the mark reached the stored info object.
        assertTrue(LandscapeInfoCollection.get(LandscapeServer.resolvePhotoLandscapeUrl("ll7new"))!!.isNotified)
        // Idling the main looper at the end lets any work these calls posted to the main thread
        // run before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
