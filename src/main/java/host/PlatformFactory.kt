package host

import android.app.Activity
import android.content.Context
import app.location.AndroidLocationTracker
import app.location.LocationTracker
import binding.ActivityBinding
import common.Analytics
import common.DiagnosticsReporter
import core.RemoteSettings
import firebase.AnalyticsService
import firebase.CrashlyticsService
import platform.PlatformServices

/**
 * Makes the platform's services for the host.
 */
class PlatformFactory {
    /**
     * Each call makes new instances; the factory keeps none.
     */
    fun createAnalytics(): Analytics = AnalyticsService()

    fun createDiagnostics(): DiagnosticsReporter = CrashlyticsService()

    /**
     * A new binding for each activity passed.
     */
    fun createActivityBinding(activity: Activity): ActivityBinding = ActivityBinding(activity)

    fun createPlatformServices(): PlatformServices = PlatformServices()

    /**
     * No remote-config service is joined: the settings' shipped defaults.
     */
    fun createRemoteSettings(): RemoteSettings = RemoteSettings.Default()

    /**
     * The fused location services ("google_fused", "huawei_fused") need Play or HMS services,
     * which are not here: every id gets Android's own location manager.
     */
    fun createLocationService(context: Context, serviceId: String): LocationTracker = AndroidLocationTracker(context)
}
