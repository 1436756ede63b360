/*
 * Parses the server's showcase document into a version stamp, a total group count and the list of
 * groups, and can index those groups by id.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class ServerShowcaseModel {
    var versionTimestamp: String? = null
    var totalGroupCount = 0
    lateinit var groups: List<ServerGroupModel>

    /**
     * Builds a new map on every call. If two groups share an id, the later one wins. Calling it
     * before groups is set throws, because groups is lateinit.
     */
    fun groupMap(): MutableMap<Long, ServerGroupModel> {
        val map = HashMap<Long, ServerGroupModel>()
        groups.forEach {
            map[it.id] = it
        }
        return map
    }

    companion object {
        fun fromJson(json: JsonElement): ServerShowcaseModel {
            val versionTimestamp = JsonUtil.getString(json, "versionTimestamp")
            val totalGroupCount = JsonUtil.getInt(json, "totalGroupCount", 0)
            val groups = ArrayList<ServerGroupModel>()
            JsonUtil.getArray(json, "groups")?.forEach {
                groups += ServerGroupModel.fromJson(it)
            }
            val model = ServerShowcaseModel()
            model.versionTimestamp = versionTimestamp
            model.totalGroupCount = totalGroupCount
            model.groups = groups
            return model
        }
    }
}
