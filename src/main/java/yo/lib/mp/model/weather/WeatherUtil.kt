package yo.lib.mp.model.weather

import units.UnitFormatter
import x6.Localization
import kotlin.math.roundToInt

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
        // NaN, meaning no temperature from the server, is shown as "?".
        if (temperature.isNaN()) return "?"
        val text = UnitFormatter.format("temperature", temperature, withUnit)
        // The test is on the formatted text, so a value shown as "0" gets no "+", and a negative
        // value keeps its own "-".
        if (withSign && !text.startsWith("-") && !text.startsWith("0")) return "+$text"
        return text
    }

    /**
     * The translated name of the weather of [weather], e.g. "Partly Cloudy"; "?" for an unknown
     * weather id.
     */
    @JvmStatic
    fun formatDescription(weather: MomentWeather): String {
        // A weatherId with no entry in idToDescription gives "?" without translating.
        val description = UserWeatherKt.idToDescription[weather.weatherId] ?: return "?"
        return Localization.translate(description)
    }

    /**
     * "Feels Like" and the felt temperature in the current system's unit, e.g. "Feels Like 66°F".
     */
    @JvmStatic
    fun formatFeelsLike(weather: MomentWeather): String =
        Localization.translate("Feels Like") + " " + formatTemperatureValue(weather.feelsLike)

    /**
     * "Dew Point" and the dew point in the current system's temperature unit.
     */
    @JvmStatic
    fun formatDewPoint(weather: MomentWeather): String =
        Localization.translate("Dew Point") + " " + formatTemperatureValue(weather.dewPoint)

    /**
     * "Humidity" and the relative humidity in whole percent, e.g. "Humidity 65%".
     */
    @JvmStatic
    fun formatHumidity(weather: MomentWeather): String {
        val humidity = weather.humidity
        // Rounded to a whole percent; a half goes up, so 64.5 shows as 65%.
        val value = if (humidity.isNaN()) "?" else humidity.roundToInt().toString() + "%"
        return Localization.translate("Humidity") + " " + value
    }

    /**
     * Always shown with the unit, and "?" for NaN, unlike formatTemperature.
     */
    private fun formatTemperatureValue(value: Float): String =
        if (value.isNaN()) "?" else UnitFormatter.format("temperature", value, true)
}
