package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * The user's settings of one view of a landscape, stored under the view's id.
 */
class LandscapeViewInfo(val info: LandscapeInfo) {
    /**
     * Null until read; findViewById matches on it.
     */
    var id: String? = null

    /**
     * The manifest's description of the view, which is the default view's so far.
     */
    fun getManifest(): LandscapeViewManifest = info.manifest.defaultView

    /**
     * Missing keys keep the current values.
     */
    fun readJson(json: JsonObject) {
        // A missing id keeps the current one, so a view rebuilt from a copy's JSON gets the
        // source's id.
        id = JsonUtil.getString(json, "id", id)
    }

    fun writeJson(map: MutableMap<String, JsonElement>) {
        JsonUtil.putString(map, "id", id)
    }
}
