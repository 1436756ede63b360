package units

import java.util.Locale

/**
 * A unit system: the unit of each aspect of [UnitAspects] and the pressure level ("sea" or
 * "location").
 */
class UnitSystem(val id: String, val name: String, units: Map<String, String>, var pressureLevel: String) {
    /**
     * A copy, so setUnit never changes the map the caller passed in.
     */
    private val units = HashMap(units)

    /**
     * pressureLevel is not in the map: asking for it throws; read the field instead.
     */
    fun getUnit(aspect: String): String = units[aspect] ?: throw IllegalArgumentException("unknown aspect $aspect")

    fun setUnit(aspect: String, unit: String) {
        // An aspect not yet held is added; the unit is not checked.
        units[aspect] = unit
    }

    /**
     * Stores the units of this system, so edits of the custom one outlive the process; choosing
     * the current system is UnitManager.selectSystem().
     */
    fun apply() {
        UnitManager.storeUnits(this)
    }

    /**
     * Country codes are two-letter ones; any country not listed gets metric.
     */
    companion object {
        /**
         * The system of the device's country: US for the United States, Liberia and Myanmar,
         * UK, Finland and Russia (and its neighbours reading mmHg) their own, metric elsewhere.
         */
        @JvmStatic
        fun detectSystem(): String = when (Locale.getDefault().country) {
            "US", "LR", "MM" -> "us"
            "GB" -> "uk"
            "FI" -> "finland"
            "RU", "BY", "KZ", "UA" -> "russia"
            else -> "metric"
        }

        @JvmStatic
        fun setSystem(id: String) {
            // Chooses and stores the system, as UnitManager.selectSystem does.
            UnitManager.selectSystem(id)
        }
    }
}
