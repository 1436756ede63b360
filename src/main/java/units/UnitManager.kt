package units

import app.system.RsSystemContext

/**
 * The unit systems and the current one. The five fixed systems and an editable "custom" one;
 * the choice and the custom units are kept in the app's preferences.
 */
object UnitManager {
    /**
     * Holds the chosen id; an unknown stored id makes getCurrentSystem throw.
     */
    private const val KEY_SYSTEM = "unitSystem"
    /**
     * Prefix of the custom keys, one per unit aspect plus one for pressureLevel.
     */
    private const val KEY_CUSTOM = "unitSystem.custom."

    private val systems = linkedMapOf(
        "us" to UnitSystem("us", "US", units("f", "mph", "inhg", "mile", "in"), "sea"),
        "metric" to UnitSystem("metric", "Metric", units("c", "kph", "mbar", "km", "mm"), "sea"),
        "uk" to UnitSystem("uk", "UK", units("c", "mph", "mbar", "mile", "mm"), "sea"),
        "finland" to UnitSystem("finland", "Finland", units("c", "mps", "hpa", "km", "mm"), "sea"),
        "russia" to UnitSystem("russia", "Russia", units("c", "mps", "mmhg", "km", "mm"), "location"),
    )

    /**
     * Built on first use from the stored units; any unit not stored is the metric one.
     */
    private val custom: UnitSystem by lazy {
        val preferences = RsSystemContext.get().preferences
        val base = systems.getValue("metric")
        val system = UnitSystem("custom", "Custom", emptyMap(), preferences.getString(KEY_CUSTOM + "pressureLevel", base.pressureLevel)!!)
        for (aspect in UnitAspects.ids) {
            // pressureLevel is not a unit but a field of the system, read above.
            if (aspect == "pressureLevel") continue
            system.setUnit(aspect, preferences.getString(KEY_CUSTOM + aspect, base.getUnit(aspect))!!)
        }
        system
    }

    private fun units(temperature: String, windSpeed: String, pressure: String, distance: String, rainRate: String) = mapOf(
        "temperature" to temperature, "wind_speed" to windSpeed, "pressure" to pressure,
        "distance" to distance, "rain_rate" to rainRate,
    )

    /**
     * The system of [id]; "custom" is the editable one.
     */
    @JvmStatic
    fun getSystem(id: String): UnitSystem =
        if (id == "custom") custom else systems[id] ?: throw IllegalArgumentException("unknown unit system $id")

    /**
     * The chosen system, metric until one is chosen.
     */
    @JvmStatic
    fun getCurrentSystem(): UnitSystem = getSystem(RsSystemContext.get().preferences.getString(KEY_SYSTEM, "metric")!!)

    /**
     * The system of [id] to edit. Custom, while another system is current, first takes that
     * system's units, so an edit changes one unit of what the user sees.
     */
    @JvmStatic
    fun getEditable(id: String): UnitSystem {
        val system = getSystem(id)
        val current = getCurrentSystem()
        // Compared by identity: custom is a single instance for the process.
        if (system === custom && current !== custom) {
            for (aspect in UnitAspects.ids) {
                if (aspect == "pressureLevel") continue
                custom.setUnit(aspect, current.getUnit(aspect))
            }
            custom.pressureLevel = current.pressureLevel
        }
        return system
    }

    /**
     * Chooses the system of [id]; choosing "custom" also stores its units.
     */
    @JvmStatic
    fun selectSystem(id: String) {
        val system = getSystem(id)
        // The id is stored first; a fixed system stores nothing more.
        RsSystemContext.get().preferences.edit().putString(KEY_SYSTEM, id).apply()
        storeUnits(system)
    }

    /**
     * Stores the units of [system] if it is the custom one; the fixed ones have nothing to store.
     */
    internal fun storeUnits(system: UnitSystem) {
        // Identity check: only the single custom instance has units to store.
        if (system !== custom) return
        val editor = RsSystemContext.get().preferences.edit()
        for (aspect in UnitAspects.ids) {
            if (aspect == "pressureLevel") continue
            editor.putString(KEY_CUSTOM + aspect, custom.getUnit(aspect))
        }
        editor.putString(KEY_CUSTOM + "pressureLevel", custom.pressureLevel)
        editor.apply()
    }
}
