package yo.lib.mp.model.landscape.eggHunt

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.options.EggHuntOptions

/**
 * The Easter egg hunt: the eggs found so far ("found" in the egg hunt options' JSON).
 */
class EggHuntModel(jsonString: String?) {
    private val found = ArrayList<String>()

    /**
     * Whether the player has seen the hunt's welcome.
     */
    val isWelcomeSeen = JsonUtil.getBoolean(JsonUtil.parseObject(jsonString), "welcomeSeen", false)

    init {
        val json = JsonUtil.parseObject(jsonString)
        // Each entry of "found" must be a primitive: jsonPrimitive throws IllegalArgumentException
        // on an object or array.
        JsonUtil.getArray(json, "found")?.forEach { found.add(it.jsonPrimitive.content) }
    }

    /**
     * Starts the hunt again with no egg found, and stores that.
     */
    fun restart() {
        found.clear()
        val map = LinkedHashMap<String, JsonElement>()
        // Taken from EggHuntOptions, not from this model, so a welcome seen since this model was
        // read is kept.
        map["welcomeSeen"] = JsonPrimitive(EggHuntOptions.isWelcomeSeen)
        // The stored list is emptied too, so the restart outlasts this model.
        map["found"] = JsonArray(emptyList())
        EggHuntOptions.jsonString = JsonUtil.stringify(kotlinx.serialization.json.JsonObject(map))
    }
}
