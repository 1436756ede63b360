/*
 * Maps each unit code to a translator key for its name and to a short symbol; any unknown code
 * comes back unchanged from both lookups.
 */
package units

/**
 * The names (English keys for the translator) and the symbols of the units.
 */
object UnitNames {
    private val names = mapOf(
        "c" to "Celsius", "f" to "Fahrenheit",
        "mps" to "Meters per second", "kph" to "Kilometers per hour", "mph" to "Miles per hour", "knot" to "Knots",
        "mbar" to "Millibars", "hpa" to "Hectopascals", "inhg" to "Inches of mercury", "mmhg" to "Millimeters of mercury",
        "km" to "Kilometers", "mile" to "Miles",
        "mm" to "Millimeters", "in" to "Inches",
    )

    /**
     * The rain-rate units "mm" and "in" get per-hour symbols, unlike their names. UnitFormatter
     * puts a space before each symbol except those starting with "°", giving "12 mm/h" but "21°C".
     */
    private val symbols = mapOf(
        "c" to "°C", "f" to "°F",
        "mps" to "m/s", "kph" to "km/h", "mph" to "mph", "knot" to "kn",
        "mbar" to "mbar", "hpa" to "hPa", "inhg" to "inHg", "mmhg" to "mmHg",
        "km" to "km", "mile" to "mi",
        "mm" to "mm/h", "in" to "in/h",
    )

    @JvmStatic
    fun getName(unit: String): String = names[unit] ?: unit

    @JvmStatic
    fun getSymbol(unit: String): String = symbols[unit] ?: unit
}
