/*
 * Drives AndroidLocationTracker against Robolectric's shadow LocationManager with both permissions
 * granted and both providers enabled. fix moves the main looper two minutes on and simulates a
 * location whose latitude is 51 plus a running step count, so each fix can be told apart. The test
 * checks which providers' fixes reach locationEvents as high accuracy is requested and released,
 * and that calling startMonitoring, releaseHighAccuracy or stopMonitoring out of turn throws
 * IllegalStateException.
 */
package app.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AndroidLocationTrackerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val androidManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Counts fixes across the test; fix n has latitude 51 + n.
     */
    private var step = 0

    private fun fix(provider: String) {
        step++
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        val location = Location(provider)
        location.latitude = 51.0 + step
        location.longitude = -1.0
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime())
        shadowOf(androidManager).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fixesReachListenerWithAccuracyByRequestCount() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(androidManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(androidManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val tracker = AndroidLocationTracker(app)
        val providers = ArrayList<String>()
        tracker.locationEvents.add { providers.add(it.native.provider!!) }

        tracker.start()
        tracker.startMonitoring()
        assertThrows(IllegalStateException::class.java) { tracker.startMonitoring() }

        fix(LocationManager.NETWORK_PROVIDER)
        fix(LocationManager.GPS_PROVIDER)
        // With no high-accuracy request, only the network fix arrives; the gps fix at step 2 is
        // dropped.
        assertEquals(listOf("network"), providers)
        // 52.0 is the step-1 network fix, so the dropped gps fix (53.0) did not become the last
        // location.
        assertEquals(52.0, tracker.lastLocation!!.latitude, 1e-9)

        // Two requests keep GPS on until both are released.
        tracker.requestHighAccuracy()
        tracker.requestHighAccuracy()
        tracker.releaseHighAccuracy()
        // One of two requests is still held, so this gps fix (step 3) arrives.
        fix(LocationManager.GPS_PROVIDER)
        tracker.releaseHighAccuracy()
        // The count is now zero, so this gps fix (step 4) is dropped.
        fix(LocationManager.GPS_PROVIDER)
        assertEquals(listOf("network", "gps"), providers)
        // Releasing with no request left throws.
        assertThrows(IllegalStateException::class.java) { tracker.releaseHighAccuracy() }

        tracker.stopMonitoring()
        assertThrows(IllegalStateException::class.java) { tracker.stopMonitoring() }
        fix(LocationManager.NETWORK_PROVIDER)
        // After stopMonitoring the network fix is not delivered, so the list keeps its two
        // entries.
        assertEquals(2, providers.size)
    }
}
