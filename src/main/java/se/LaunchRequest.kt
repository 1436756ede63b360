package se

import wallpaper.WeatherSettings

/**
 * A screen to open for a result: the request [code] and the weather settings it opens with.
 */
class LaunchRequest(val code: Int, val value: WeatherSettings)
