/*
 * Keeps the egg hunt node as a raw JSON string: reading stores the stringified object, and writing
 * copies each of its keys into the parent map. Every new string also refreshes isWelcomeSeen from
 * its welcomeSeen flag.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.json.JsonUtil

object EggHuntOptions : OptionsNode("eggHunt") {
    /**
     * Raw JSON of this node, written back unchanged.
     */
    var jsonString: String? = null
        set(value) {
            // Equal strings return early, so re-reading identical JSON causes no invalidate call.
            if (field == value) return
            field = value
            isWelcomeSeen = JsonUtil.getBoolean(JsonUtil.parseObject(value), "welcomeSeen", false)
            invalidate()
        }

    var isWelcomeSeen: Boolean = false

    override fun doReadJson(json: JsonObject?) {
        jsonString = json?.let { JsonUtil.stringify(it) }
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        jsonString?.let {
            parent += JsonUtil.toJsonObject(JsonUtil.parse(it))
        }
    }
}
