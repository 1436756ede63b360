package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.LandscapeManager
import yo.lib.mp.model.YoModel

/**
 * The landscape that "#random" shows now; it is kept in the landscape options.
 */
class RandomLandscapeController(private val manager: LandscapeManager) {
    var currentId: String = RandomLandscapeControllerKt.DEFAULT_CURRENT_ID
        private set

    /**
     * Reads the stored choice from the landscape options that the repository loaded.
     */
    fun start() {
        val json = JsonUtil.getElement(YoModel.landscapeRepo.optionsJson, "random")
        currentId = JsonUtil.getString(json, "currentId") ?: currentId
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        val map = HashMap<String, JsonElement>()
        JsonUtil.putString(map, "currentId", currentId)
        parent["random"] = JsonObject(map)
    }
}
