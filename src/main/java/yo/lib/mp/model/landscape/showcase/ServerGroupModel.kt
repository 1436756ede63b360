/*
 * Describes one showcase group as the server sends it and builds it from JSON, including its list
 * of landscapes, each parsed by ShowcaseLandscapeModel.fromJson.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class ServerGroupModel {
    var id: Long = 0L
    var isPremium: Boolean = false
    @JvmField
    var name: String = ""
    @JvmField
    var landscapes: List<ShowcaseLandscapeModel> = emptyList()

    companion object {
        fun fromJson(json: JsonElement): ServerGroupModel {
            // A missing id becomes -1, unlike the field default of 0. A missing or null name
            // becomes an empty string, and a missing landscapes array gives an empty list.
            val id = JsonUtil.getLong(json, "id", -1L)
            val isPremium = JsonUtil.getBoolean(json, "isPremium", false)
            val name = JsonUtil.getString(json, "name", "") ?: ""
            val landscapesJson = JsonUtil.getArray(json, "landscapes")
            val landscapes = ArrayList<ShowcaseLandscapeModel>()
            landscapesJson?.forEach {
                val landscape = ShowcaseLandscapeModel.fromJson(it)
                landscapes += landscape
            }
            val model = ServerGroupModel()
            model.id = id
            model.isPremium = isPremium
            model.name = name
            model.landscapes = landscapes
            return model
        }
    }
}
