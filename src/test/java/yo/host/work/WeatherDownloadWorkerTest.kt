/*
 * Runs WeatherDownloadWorker as periodic unique work for the home location's current weather.
 * After a first run, the cached record is marked with an error. The work is then queued again and
 * must download, then queued once more and must leave the now fresh record untouched.
 */
package yo.host.work

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.RsError
import testing.HostWorkTest
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.WeatherManager

@RunWith(RobolectricTestRunner::class)
class WeatherDownloadWorkerTest : HostWorkTest() {
    @Test
    fun refreshesTheHomeWeatherAndSkipsWhileFresh() {
        startHost()
        val homeId = YoModel.locationManager.resolveHomeId()
        val name = WeatherDownloadWorker.uniqueWorkName(homeId, "current")
        // The start schedules the home's downloads; its first run finds the weather the start loaded.
        runPeriodic(name)
        val record = WeatherManager.getCache().getRecord(YoModel.locationManager.createWeatherRequest(homeId, "current"), false)!!
        // The error makes the record need a new load, and its downloadTime is kept to compare with
        // the next run.
        record.setError(RsError("error", "the last load failed"))
        val failedTime = record.downloadTime

        // Cancelled and awaited before queuing again, so the new work does not meet the old one
        // under the same unique name.
        workManager.cancelUniqueWork(name).result.get()
        WeatherDownloadWorker.enqueueWeatherWork(homeId, "current", "test")
        runPeriodic(name)
        assertTrue(record.isUpdated)
        val downloadTime = record.downloadTime
        assertTrue(downloadTime > failedTime)

        // Fresh weather: the next run downloads nothing.
        workManager.cancelUniqueWork(name).result.get()
        WeatherDownloadWorker.enqueueWeatherWork(homeId, "current", "test")
        runPeriodic(name)
        // An unchanged downloadTime shows the run made no download.
        assertEquals(downloadTime, record.downloadTime)
    }
}
