package yo.lib.mp.model.weather.part

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

/**
 * What falls from the sky: [mode] "no", "rain", "snow" or "hail", and its [intensity], "light",
 * "regular" or "heavy".
 */
class Precipitation {
    var mode = "no"
    var intensity: String? = null

    /**
     * Why precipitation is not known, e.g. "notProvided"; null when it is.
     */
    var error: String? = null

    val isNo: Boolean
        get() = mode == "no"

    fun readJson(json: JsonElement?) {
        // Without a "mode" key the mode is "no" and intensity null; [error] is left as it was.
        mode = JsonUtil.getString(json, "mode") ?: "no"
        intensity = JsonUtil.getString(json, "intensity")
    }

    override fun toString(): String = "mode=$mode, intensity=$intensity"
}
