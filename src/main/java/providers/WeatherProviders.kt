/*
 * Lists the current-weather providers a user may pick, each an id, a name, and for some a
 * translated description.
 */
package providers

import x6.Translator

/**
 * The providers of current weather, the server's choice first.
 */
object WeatherProviders {
    /**
     * Builds a new list and calls Translator.translate again on every call.
     */
    @JvmStatic
    fun list(): List<WeatherProvider> = listOf(
        WeatherProvider("default", Translator.translate("Default")),
        WeatherProvider("foreca", "Foreca"),
        WeatherProvider("foreca-nowcasting", "Foreca Nowcasting", Translator.translate("Rain and snow by the minute")),
        WeatherProvider("openweathermap", "OpenWeatherMap"),
        WeatherProvider("metar", "METAR", Translator.translate("Airport weather stations")),
    )
}
