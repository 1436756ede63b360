/*
 * Runs weather loads for the current weather against the local server. A first load fills a record
 * and formats its temperature. A repeated load for the same place succeeds from the cache with the
 * server stopped, while another place then fails. A separate test checks that an unknown id ends
 * in error.
 */
package yo.lib.mp.model.weather

import testing.LocalServerTest
import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.LocalServer
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.weather.cache.CurrentWeatherRecord

@RunWith(RobolectricTestRunner::class)
class WeatherLoadTaskTest : LocalServerTest() {
    @Test
    fun loadsFromServerThenCacheAndFailsForUnknownIdOrServerDown() {
        val request = WeatherRequest("gn:524901", "current")
        val first = WeatherLoadTask(request)
        // Only a task that has been constructed, not started, exists at this point, and no load is
        // reported for this place.
        assertFalse(WeatherManager.isLoading("gn:524901", "current", null))
        TestSystem.runToEnd(first)
        assertTrue(first.isSuccess)
        val record = first.record as CurrentWeatherRecord
        assertTrue(record.isUpdated)
        assertFalse(record.weather.temperature.isNaN())
        val text = WeatherUtil.formatTemperature(record.weather, false)
        // The formatted temperature must be an optional minus sign followed by digits only, with
        // no unit and no decimal part; the text also serves as the failure message.
        assertTrue(text, text.matches(Regex("-?\\d+")))

        // Inside the cache time the server is not asked: it is down, yet the load succeeds.
        server.stop()
        // The record loaded above is still within its cache time, so this load succeeds without
        // the server.
        assertTrue(TestSystem.runToEnd(WeatherLoadTask(WeatherRequest("gn:524901", "current"))).isSuccess)
        // This place has no cached record, so the load must reach the stopped server and fails.
        val down = TestSystem.runToEnd(WeatherLoadTask(WeatherRequest("gn:5128581", "current")))
        assertNotNull(down.error)
        // The task's error is the one stored on its record, and that record holds no weather.
        assertEquals(down.error, down.record.error)
        assertFalse(down.record.isWeatherLoaded)
    }

    @Test
    fun unknownIdIsNotFound() {
        val task = TestSystem.runToEnd(WeatherLoadTask(WeatherRequest("gn:1", "current")))
        assertNotNull(task.error)
        assertFalse(task.record.isUpdated)
    }
}
