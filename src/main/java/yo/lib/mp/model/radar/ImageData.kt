/*
 * Parses one image entry of the capabilities list and combines its times and extent sub-objects.
 */
package yo.lib.mp.model.radar

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class ImageData {
    @JvmField var id = 0
    @JvmField var title: String? = null
    @JvmField var times: TimesData? = null
    @JvmField var extent: Extent? = null

    companion object {
        /**
         * Returns null, so that CapabilitiesData skips the entry, when the title, the times
         * object, a valid TimesData or the extent object is missing. A missing id becomes 0.
         */
        fun parseJson(json: JsonElement): ImageData? {
            val id = JsonUtil.getInt(json, "id", 0)
            val title = JsonUtil.getString(json, "title") ?: return null

            val timesJ = JsonUtil.getElement(json, "times") ?: return null
            val times = TimesData.parseJson(timesJ) ?: return null

            val extentJ = JsonUtil.getElement(json, "extent") ?: return null
            val extent = Extent.parseJson(extentJ)

            val result = ImageData()
            result.id = id
            result.title = title
            result.times = times
            result.extent = extent
            return result
        }
    }
}
