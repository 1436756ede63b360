/*
 * Runs DownloadGeoLocationInfoWorker through HostWorkTest's host and work manager. Fixes are
 * handed to the geo monitor's downloader, which leads to the unique work
 * "download-geo-location-info". The test checks the resulting geo location id and the refreshed
 * home weather. It also checks failure on NaN coordinates and a pending retry when the server is
 * down.
 */
package yo.host.work

import android.location.Location
import androidx.work.WorkInfo
import app.location.LocationFix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.HostWorkTest
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.WeatherManager

@RunWith(RobolectricTestRunner::class)
class DownloadGeoLocationInfoWorkerTest : HostWorkTest() {
    /**
     * A platform Location under provider name "test" with only latitude and longitude set.
     */
    private fun fix(latitude: Double, longitude: Double) = LocationFix(Location("test").apply {
        this.latitude = latitude
        this.longitude = longitude
    })

    @Test
    fun fixBecomesTheGeoLocationThenHomeWeatherIsRefreshed() {
        startHost()
        val manager = YoModel.locationManager
        // Fixes of the location service go to the geo monitor's downloader; the later replaces the earlier.
        manager.geoLocationMonitor.downloader.download(fix(51.5, -0.1), false)
        manager.geoLocationMonitor.downloader.download(fix(55.7, 37.6), false)
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("download-geo-location-info").single().state)
        // The expected id belongs to the second fix at 55.7, 37.6, showing that the first fix at
        // 51.5, -0.1 was replaced.
        assertEquals("gn:524901", manager.geoLocationInfo.locationId)
        val home = manager.createWeatherRequest("#home", "current")
        assertTrue(WeatherManager.getCache().getRecord(home, false)!!.isUpdated)

        // Without coordinates the work fails instead of hanging.
        DownloadGeoLocationInfoWorker.enqueueDownload(Double.NaN, Double.NaN, Double.NaN, Float.NaN, "geo")
        assertEquals(WorkInfo.State.FAILED, finishedWork("download-geo-location-info").single().state)

        // A failed download waits for its backoff to run again.
        server.stop()
        manager.geoLocationMonitor.downloader.download(fix(48.85, 2.35), false)
        // Retry state: one run attempt made and the work back in ENQUEUED, not FAILED.
        runUntil {
            val work = workManager.getWorkInfosForUniqueWork("download-geo-location-info").get().single()
            work.state == WorkInfo.State.ENQUEUED && work.runAttemptCount == 1
        }
    }
}
