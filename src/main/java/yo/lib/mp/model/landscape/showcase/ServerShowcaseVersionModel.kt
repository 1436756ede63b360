/*
 * Wraps the single versionTimestamp value read from a server JSON reply. The field is nullable,
 * and fromJson passes no fallback to getString.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class ServerShowcaseVersionModel {
    var versionTimestamp: String? = null

    companion object {
        fun fromJson(json: JsonElement): ServerShowcaseVersionModel {
            val versionTimestamp = JsonUtil.getString(json, "versionTimestamp")
            val model = ServerShowcaseVersionModel()
            model.versionTimestamp = versionTimestamp
            return model
        }
    }
}
