package yo.lib.mp.model.weather

import units.UnitFormatter

/**
 * Texts of weather values in the units of the current unit system.
 */
object WeatherUtil {
    /**
     * The temperature of [weather], with the unit's symbol if [withUnit] and a "+" before a value
     * above zero if [withSign]; "?" when the server gave no temperature.
     */
    @JvmStatic
    @JvmOverloads
    fun formatTemperature(weather: MomentWeather, withUnit: Boolean, withSign: Boolean = false): String {
        val temperature = weather.temperature
        if (temperature.isNaN()) return "?"
        val text = UnitFormatter.format("temperature", temperature, withUnit)
        if (withSign && !text.startsWith("-") && !text.startsWith("0")) return "+$text"
        return text
    }
}
