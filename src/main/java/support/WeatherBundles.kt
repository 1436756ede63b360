package support

import android.os.Bundle
import yo.lib.mp.model.weather.WeatherRequest

/**
 * Builds intent extras for weather requests.
 */
object WeatherBundles {
    /**
     * The intent extras of a weather request: "locationId", "requestId" and "providerId" (absent
     * for the server's choice).
     */
    @JvmStatic
    fun toBundle(request: WeatherRequest): Bundle {
        val bundle = Bundle()
        bundle.putString("locationId", request.locationId)
        bundle.putString("requestId", request.requestId)
        // The key is left out rather than stored as null, so a receiver can tell the server's
        // choice apart with containsKey.
        request.providerId?.let { bundle.putString("providerId", it) }
        return bundle
    }
}
