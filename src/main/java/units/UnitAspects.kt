package units

/**
 * The aspects a unit system sets, with the titles of their settings rows, paired by position.
 */
object UnitAspects {
    /**
     * ids and titles are paired by index; add or remove an entry in both at once.
     */
    @JvmField
    val ids = arrayOf("temperature", "wind_speed", "pressure", "pressureLevel", "distance", "rain_rate")

    /**
     * An aspect not in ids makes getTitle index -1 and throw.
     */
    @JvmField
    val titles = arrayOf("Temperature", "Wind speed", "Pressure", "Pressure level", "Distance", "Rain rate")

    /**
     * pressureLevel has no units here, so getUnits throws for it.
     */
    private val units = mapOf(
        "temperature" to listOf("c", "f"),
        "wind_speed" to listOf("mps", "kph", "mph", "knot"),
        "pressure" to listOf("mbar", "hpa", "inhg", "mmhg"),
        "distance" to listOf("km", "mile"),
        "rain_rate" to listOf("mm", "in"),
    )

    /**
     * The title (an English key for the translator) of the settings row of [aspect].
     */
    @JvmStatic
    fun getTitle(aspect: String): String = titles[ids.indexOf(aspect)]

    /**
     * The units [aspect] may be given in, each with its name, in the order the settings list them.
     */
    @JvmStatic
    fun getUnits(aspect: String): Map<String, String> =
        checkNotNull(units[aspect]) { "unknown aspect $aspect" }.associateWith { UnitNames.getName(it) }
}
