package providers

import x6.Translator

/**
 * The providers of the weather forecast, the server's choice first; the US weather service only
 * for a location in the USA.
 */
object ForecastProviders {
    @JvmStatic
    fun forLocation(isUsa: Boolean): List<WeatherProvider> {
        // Built fresh on each call, with the server's own choice first.
        val list = arrayListOf(
            WeatherProvider("default", Translator.translate("Default")),
            WeatherProvider("foreca", "Foreca"),
            WeatherProvider("yrno", "Yr.no", Translator.translate("Norwegian Meteorological Institute")),
        )
        // Appended last, and only when [isUsa] is true.
        if (isUsa) list.add(WeatherProvider("nws", "NWS", Translator.translate("National Weather Service, USA")))
        return list
    }
}
