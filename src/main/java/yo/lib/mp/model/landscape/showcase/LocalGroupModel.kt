/*
 * Holds the per-group state kept only on the device and converts it to and from the JSON stored in
 * each group row's localJson column.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

class LocalGroupModel {
    @JvmField
    var isNew = false
    @JvmField
    var isNotified: Boolean = true
    var timestamp: Long = 0L

    fun toJson(): JsonElement {
        return JsonObject(
            mapOf(
            "isNew" to JsonUtil.fromBoolean(isNew),
            "isNotified" to JsonUtil.fromBoolean(isNotified),
            "timestamp" to JsonUtil.fromNumber(timestamp)
        ))
    }

    companion object {
        /**
         * Missing keys fall back to the same values as the field defaults, so an empty JSON object
         * yields a model equal to a fresh LocalGroupModel().
         */
        fun fromJson(json: JsonElement): LocalGroupModel {
            val isNew = JsonUtil.getBoolean(json, "isNew", false)
            val isNotified = JsonUtil.getBoolean(json, "isNotified", true)
            val timestamp = JsonUtil.getLong(json, "timestamp", 0L)
            val model = LocalGroupModel()
            model.isNew = isNew
            model.isNotified = isNotified
            model.timestamp = timestamp
            return model
        }
    }
}
