/*
 * Tests WeatherLoadController on the local server after TestSystem.loadModel has run the model's
 * startup load. Loads are started by location id and followed through isLoading, hasLoadError and
 * the change signal. They are also compared with WeatherManager's own download state, which
 * separates the controller's queue from real downloads. The first test derives the expected icon
 * from the cached record and the sun's elevation at the home location.
 */
package weather

import astro.DayTimeCalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerTest
import testing.TestSystem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.CurrentWeatherRecord
import yo.lib.mp.model.weather.cache.WeatherCache
import testing.TestSystem.runUntil

@RunWith(RobolectricTestRunner::class)
class WeatherLoadControllerTest : LocalServerTest() {
    private val controller = WeatherLoadController()
    private val changed = ArrayList<String>()

    /**
     * True only while WeatherManager is downloading current weather for that id, whatever the
     * controller reports.
     */
    private fun isDownloading(id: String) = WeatherManager.isLoading(id, "current", WeatherManager.getProviderId("current"))

    @Test
    fun loadsInBatchesOfThreeThenShowsWeatherFromCache() {
        TestSystem.loadModel()
        // The weather cache outlives test classes: start from no loaded weather.
        (WeatherCache::class.java.getDeclaredField("records").apply { isAccessible = true }.get(WeatherManager.getCache()) as HashMap<*, *>).clear()
        controller.changeSignal.add { changed.add(it) }
        val oxford = YoModel.locationManager.resolveHomeId()
        val ids = listOf(oxford, "gn:2643743", "gn:5128581", "gn:2643744")
        ids.forEach { controller.loadWeather(it) }
        // Three loads go to the server at once; the fourth waits for one of them.
        assertEquals(listOf(true, true, true, false), ids.map { isDownloading(it) })
        // The controller counts all four as loading, though only three are downloading: the fourth
        // is queued.
        assertTrue(ids.all { controller.isLoading(it) })
        // Nothing has arrived yet, so no weather is returned.
        assertNull(controller.getWeather(oxford))
        runUntil { ids.none { controller.isLoading(it) } }
        // Every id fires the change signal; the lists are compared as sets because the finishing
        // order can vary.
        assertEquals(ids.toSet(), changed.toSet())
        assertFalse(ids.any { controller.hasLoadError(it) })

        val weather = checkNotNull(controller.getWeather(oxford))
        // The temperature is an optional minus sign followed by digits; the message shows the
        // actual value if the check fails.
        assertTrue(weather.temperature, weather.temperature.matches(Regex("-?\\d+")))
        assertTrue(weather.isUpdated)
        // Icons: clear 0 by day and 1 by night, rain 5, snow 6.
        val calculator = DayTimeCalculator()
        calculator.setTime(System.currentTimeMillis())
        // It is night when the sun is below the horizon at the location's earth position, at the
        // time set just above.
        val isNight = calculator.getSunPosition(LocationInfoCollection.get(oxford).earthPosition).elevation < 0
        val record = WeatherManager.getCache().getRecord(YoModel.locationManager.createWeatherRequest(oxford, "current"), false)
        // Any weather id other than clear or rain is expected to give icon 6.
        val expectedIcon = when ((record as CurrentWeatherRecord).weather.weatherId) {
            "clear" -> if (isNight) 1 else 0
            "rain" -> 5
            else -> 6
        }
        assertEquals(expectedIcon, weather.iconIndex)

        // Inside the cache time a new load does not ask the server: it is down, yet the load succeeds.
        server.stop()
        controller.cancelLoad(oxford)
        controller.loadWeather(oxford)
        // The new load comes right after a cancel and ends at once from the cache, so it is no
        // longer loading here.
        assertFalse(controller.isLoading(oxford))
        assertFalse(controller.hasLoadError(oxford))
        assertEquals(weather, controller.getWeather(oxford))
    }

    @Test
    fun unknownIdOrServerDownIsLoadErrorAndCancelledLoadIsSilent() {
        TestSystem.loadModel()
        controller.changeSignal.add { changed.add(it) }
        val unknown = "gn:1"
        controller.loadWeather(unknown)
        // Cancelled before it ends: the download may still run in WeatherManager, but the
        // controller reports no error and no change.
        controller.cancelLoad(unknown)
        assertFalse(controller.isLoading(unknown))
        runUntil { !isDownloading(unknown) }
        assertFalse(controller.hasLoadError(unknown))
        assertTrue(changed.isEmpty())

        controller.loadWeather(unknown)
        runUntil { !controller.isLoading(unknown) }
        assertTrue(controller.hasLoadError(unknown))
        assertNull(controller.getWeather(unknown))

        server.stop()
        val longyearbyen = "gn:778362"
        controller.loadWeather(longyearbyen)
        assertTrue(controller.isLoading(longyearbyen))
        runUntil { !controller.isLoading(longyearbyen) }
        assertTrue(controller.hasLoadError(longyearbyen))
        // Only the two failed loads fired the signal, in this order; the cancelled load did not.
        assertEquals(listOf(unknown, longyearbyen), changed)
    }
}
