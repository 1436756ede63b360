package ui

import android.content.Intent

/**
 * What the intents that start the app ask for.
 */
object LaunchIntents {
    /**
     * True for an intent from a weather notification, which opens the app to show the weather.
     */
    @JvmStatic
    fun isWeatherIntent(intent: Intent): Boolean =
        intent.hasCategory("rain_notification") || intent.hasCategory("temperature_leap_notification")
}
