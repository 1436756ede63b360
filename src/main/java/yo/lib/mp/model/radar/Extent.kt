/*
 * Parses the geographic bounding box and zoom range of one radar image from its JSON object.
 */
package yo.lib.mp.model.radar

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class Extent {
    @JvmField var minLat = 0.0
    @JvmField var maxLat = 0.0
    @JvmField var minLon = 0.0
    @JvmField var maxLon = 0.0
    @JvmField var minZoom = 0
    @JvmField var maxZoom = 0

    companion object {
        /**
         * Never returns null. The zoom fields default to 0 when absent, while the coordinates take
         * whatever JsonUtil.getDouble yields for a missing key.
         */
        fun parseJson(json: JsonElement): Extent {
            val minLat = JsonUtil.getDouble(json, "minLat")
            val maxLat = JsonUtil.getDouble(json, "maxLat")
            val minLon = JsonUtil.getDouble(json, "minLon")
            val maxLon = JsonUtil.getDouble(json, "maxLon")
            val minZoom = JsonUtil.getInt(json, "minZoom", 0)
            val maxZoom = JsonUtil.getInt(json, "maxZoom", 0)
            val result = Extent()
            result.minLat = minLat
            result.maxLat = maxLat
            result.minLon = minLon
            result.maxLon = maxLon
            result.minZoom = minZoom
            result.maxZoom = maxZoom
            return result
        }
    }
}
