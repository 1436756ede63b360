package yo.lib.mp.model.location

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import core.ThreadHub
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

@RunWith(RobolectricTestRunner::class)
class TransientWeatherRecordTest {
    /**
     * Registers a location with only an id and coordinates; its name is set to the id as well.
     */
    private fun place(id: String, lat: Double, lon: Double) {
        val info = LocationInfo(null)
        info.readJson(JsonUtil.parseObject("""{"server":{"id":"$id","name":"$id","latitude":"$lat","longitude":"$lon"}}"""))
        LocationInfoCollection.put(info)
    }

    private fun load(manager: LocationManager, id: String): WeatherCacheRecord {
        // Passing true to getRecord has to yield a record here, since checkNotNull fails the test
        // otherwise. readJson with the current time then makes that record fresh weather.
        val record = checkNotNull(WeatherManager.getCache().getRecord(manager.createWeatherRequest(id, "current"), true))
        record.readJson(JsonUtil.parseObject("""{"current":{"temperature":12.5}}"""), ThreadHub.currentTimeMs())
        return record
    }

    private fun find(manager: LocationManager): WeatherCacheRecord? {
        var found: WeatherCacheRecord? = null
        // found is read straight after the call, so the test relies on the callback being called
        // before findBestTransientWeatherRecord returns.
        manager.findBestTransientWeatherRecord(false, "current", WeatherCacheRecord.Callback { found = it })
        return found
    }

    @Test
    fun deepFindTakesUpdatedRecordOfEarlierGeoLocationInsideRadiusOnly() {
        TestSystem.start()
        place("gn:7100001", 50.0, 10.0)
        place("gn:7100002", 50.02, 10.0) // about 2 km away
        place("gn:7100003", 50.5, 10.0) // about 56 km away
        val manager = LocationManager()
        manager.isGeoLocationEnabled = true
        // The current geo location is the place at 50.0 degrees, and the other two are added as
        // visited geo locations.
        manager.geoLocationInfo.locationId = "gn:7100001"
        manager.visitedGeoLocations.addAll(listOf("gn:7100003", "gn:7100002"))

        // Only the far place has weather: it is outside the radius, so nothing is found.
        load(manager, "gn:7100003")
        // The only record belongs to the place about 56 km away, and none is returned, so that
        // distance is outside the search radius.
        assertNull(find(manager))

        val near = load(manager, "gn:7100002")
        // Once the place about 2 km away has a fresh record, that exact record is returned.
        assertSame(near, find(manager))

        val home = load(manager, "gn:7100001")
        // After the current geo location itself gets a record, it is returned in preference to the
        // visited place's record.
        assertSame(home, find(manager))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
