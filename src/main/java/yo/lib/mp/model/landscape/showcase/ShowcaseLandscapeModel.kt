package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

/**
 * One landscape of a showcase group as the server lists it.
 */
class ShowcaseLandscapeModel {
    var id: Int = 0

    /**
     * Null when the server does not say, and the group decides.
     */
    var isPremium: Boolean? = null

    companion object {
        /**
         * A missing id becomes -1, like a group's.
         */
        fun fromJson(json: JsonElement): ShowcaseLandscapeModel {
            val model = ShowcaseLandscapeModel()
            // With no "id" the value is -1.
            model.id = JsonUtil.getInt(json, "id", -1)
            // Only a present key sets the flag. A missing one stays null, so the group decides
            // rather than reading as false.
            if (JsonUtil.getElement(json, "isPremium") != null) {
                model.isPremium = JsonUtil.getBoolean(json, "isPremium", false)
            }
            return model
        }
    }
}
