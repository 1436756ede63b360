/*
 * Parses an image's list of times and picks the current entry by index.
 */
package yo.lib.mp.model.radar

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonUtil

class TimesData  {
    @JvmField var updated: String? = null
    @JvmField var current = -1
    @JvmField var available: List<String>? = null

    /**
     * The index must lie in 0 until size. With three entries, current 2 returns the last one,
     * while -1 (the default when absent) or 3 returns null.
     */
    fun getCurrent(): String? {
        val av = available
        if (av == null) {
            return null
        }
        val n = av.size
        if (current in 0..<n) {
            return av[current]
        }
        return null
    }

    companion object {
        /**
         * Returns null when updated or available is missing.
         */
        fun parseJson(json: JsonElement): TimesData? {
            val updated = JsonUtil.getString(json, "updated")
            if (updated == null) {
               return null
            }
            val currentIndex = JsonUtil.getInt(json, "current", -1)
            val availableJa = JsonUtil.getArray(json, "available")
            if (availableJa == null) {
               return null
            }
            // Each element is read with jsonPrimitive, which throws IllegalArgumentException for
            // an object or array element.
            val available = Array(availableJa.size) { i: Int -> availableJa[i].jsonPrimitive.content }.toMutableList()
            val result = TimesData()
            result.updated = updated
            result.current = currentIndex
            result.available = available
            return result
        }
    }
}
