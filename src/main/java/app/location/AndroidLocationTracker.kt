/*
 * Feeds fixes from Android's LocationManager into the LocationTracker base. Monitoring registers
 * one shared listener with the provider that pickProvider chooses and remembers that provider, so
 * updateAccuracy re-registers only when the choice changes, and stopUpdates does nothing when no
 * listener is registered. A one-shot request goes through SingleFixTask, which registers itself
 * and unregisters on its first fix or on cancel. Both paths get their callbacks on the main
 * looper.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import rs.lib.mp.RsError

/**
 * The location tracker over Android's LocationManager: network fixes, and GPS fixes while high
 * accuracy is requested. Without the location permission or an enabled provider it reports an
 * error instead of fixes.
 */
class AndroidLocationTracker(context: Context) : LocationTracker() {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * The provider the shared listener is registered with; null while no updates are registered.
     */
    private var provider: String? = null

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            updateLocation(LocationFix(location))
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    override fun prepare() {
        // Checks only whether a provider is enabled right now; a missing permission shows up
        // later, as an error from startUpdates or the task.
        isAvailable = pickProvider() != null
    }

    override fun createTask(): LocationTask = SingleFixTask()

    override fun updateAccuracy() {
        if (!isMonitoring) return
        val provider = pickProvider()
        // Turning high accuracy on while GPS is off still picks the network, so the current
        // registration is kept.
        if (provider == this.provider) return
        stopUpdates()
        startUpdates()
    }

    override fun onStartMonitoring() {
        startUpdates()
    }

    override fun onStopMonitoring() {
        stopUpdates()
    }

    /**
     * GPS while high accuracy is requested, if it is on; else the network, else GPS; null when
     * neither is on.
     */
    private fun pickProvider(): String? {
        val gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return when {
            isHighAccuracyRequested && gps -> LocationManager.GPS_PROVIDER
            network -> LocationManager.NETWORK_PROVIDER
            gps -> LocationManager.GPS_PROVIDER
            else -> null
        }
    }

    @SuppressLint("MissingPermission")
    private fun startUpdates() {
        val provider = pickProvider()
        if (provider == null) {
            reportError(RsError("noProvider", "No location provider enabled"))
            return
        }
        try {
            manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper())
            // Set only after the request succeeds, so after a SecurityException the provider stays
            // null and stopUpdates does nothing.
            this.provider = provider
        } catch (e: SecurityException) {
            reportError(RsError("permission", "Location permission missing"))
        }
    }

    private fun stopUpdates() {
        if (provider == null) return
        // Cleared before removeUpdates, so a second stop does nothing.
        provider = null
        manager.removeUpdates(listener)
    }

    /**
     * Takes the next fix of the best enabled provider.
     */
    private inner class SingleFixTask : LocationTask(), LocationListener {
        @SuppressLint("MissingPermission")
        override fun doStart() {
            val provider = pickProvider()
            if (provider == null) {
                errorFinish(RsError("noProvider", "No location provider enabled"))
                return
            }
            try {
                // A zero time and distance make the first fix the provider gets arrive at once.
                manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper())
            } catch (e: SecurityException) {
                errorFinish(RsError("permission", "Location permission missing"))
            }
        }

        override fun onLocationChanged(location: Location) {
            // Unregisters before the isRunning check, so a fix that arrives after the task has
            // ended still removes the listener and is then dropped.
            manager.removeUpdates(this)
            if (!isRunning) return
            this.location = LocationFix(location)
            done()
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun doCancel() {
            manager.removeUpdates(this)
        }
    }

    companion object {
        /**
         * Monitoring gets updates at most once per 60 s and only after a move of 100 m.
         */
        private const val MIN_TIME_MS = 60_000L
        private const val MIN_DISTANCE_M = 100f
    }
}
