package host

/**
 * Stops following the device's position when the host asks (a while after the last save).
 */
class LocationHelper {
    fun stop() {
        // Without a location service nothing is done; monitoring is stopped only while it runs.
        val service = Host.getInstance().model.locationManager.geoLocationMonitor.locationService ?: return
        if (service.isMonitoring) service.stopMonitoring()
    }
}
