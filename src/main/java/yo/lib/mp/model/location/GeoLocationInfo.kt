package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

/**
 * The place where the device was last found: the location id the server resolved for the fix,
 * and the landscape the user chose for wherever the device is.
 */
class GeoLocationInfo {
    var locationId: String? = null
    var landscape: String? = null

    fun readJson(json: JsonElement?) {
        // Both fields are replaced: a missing key clears the field rather than keeping it.
        locationId = JsonUtil.getString(json, "locationId")
        landscape = JsonUtil.getString(json, "landscape")
    }

    fun writeJson(): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        // Null fields are left out, and readJson reads them back as null.
        locationId?.let { map["locationId"] = JsonPrimitive(it) }
        landscape?.let { map["landscape"] = JsonPrimitive(it) }
        return JsonObject(map)
    }
}
