package units

/**
 * The aspects a unit system sets, with the titles of their settings rows, paired by position.
 */
object UnitAspects {
    @JvmField
    val ids = arrayOf("temperature", "wind_speed", "pressure", "pressureLevel", "distance", "rain_rate")

    @JvmField
    val titles = arrayOf("Temperature", "Wind speed", "Pressure", "Pressure level", "Distance", "Rain rate")
}
