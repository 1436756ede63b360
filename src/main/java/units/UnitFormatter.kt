package units

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Writes a value given in the model's units (degrees Celsius, metres per second, millibars,
 * metres, millimetres per hour) in the unit of the current system.
 */
object UnitFormatter {
    /**
     * [value] of [aspect] converted to the current system's unit, with its symbol if [withUnit].
     */
    @JvmStatic
    fun format(aspect: String, value: Float, withUnit: Boolean): String {
        // Throws for an aspect the system holds no unit for, pressureLevel included.
        val unit = UnitManager.getCurrentSystem().getUnit(aspect)
        val converted = convert(unit, value)
        // Whole numbers for most units, two decimals for inches, one for km, mile and mm;
        // Locale.US keeps a point. 1500 m in miles gives "0.9".
        val text = when (unit) {
            "c", "f", "mbar", "hpa", "mmhg", "kph", "mph", "knot", "mps" -> converted.roundToInt().toString()
            "inhg", "in" -> String.format(Locale.US, "%.2f", converted)
            else -> String.format(Locale.US, "%.1f", converted)
        }
        if (!withUnit) return text
        val symbol = UnitNames.getSymbol(unit)
        // A degree symbol joins the number (21°C); others follow a space (5 m/s).
        return if (symbol.startsWith("°")) text + symbol else "$text $symbol"
    }

    /**
     * [value] in the model's unit of its aspect, converted to [unit].
     */
    private fun convert(unit: String, value: Float): Float = when (unit) {
        "f" -> value * 9 / 5 + 32
        "kph" -> value * 3.6f
        "mph" -> value * 3600 / 1609.344f
        "knot" -> value * 3600 / 1852f
        "inhg" -> value / 33.8639f
        "mmhg" -> value / 1.333224f
        "km" -> value / 1000
        "mile" -> value / 1609.344f
        "in" -> value / 25.4f
        else -> value
    }
}
