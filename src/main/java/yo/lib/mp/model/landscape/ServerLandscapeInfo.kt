package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.json.parseJsonObject
import rs.lib.mp.json.toJsonString

/**
 * What the landscape server says about a landscape, from the showcase.
 */
class ServerLandscapeInfo {
    /**
     * Only a paying user, or one on a trial, may open it.
     */
    var isPremium = false

    /**
     * Writes only "isPremium", the key fromJsonStringOrNull reads, so a round trip keeps the flag.
     */
    fun toJsonString(): String = JsonObject(mapOf("isPremium" to JsonPrimitive(isPremium))).toJsonString()

    companion object {
        /**
         * Null for null text or a root that is not an object.
         */
        fun fromJsonStringOrNull(text: String?): ServerLandscapeInfo? {
            val json = text.parseJsonObject() ?: return null
            val result = ServerLandscapeInfo()
            // A missing or unreadable "isPremium" reads as not premium.
            result.isPremium = JsonUtil.getBoolean(json, "isPremium", false)
            return result
        }
    }
}
