package yo.lib.mp.model.location

import geo.EarthPosition
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonUtil

/**
 * What the location server knows of a place: its id, name, path of GeoNames ids from the country
 * down, position, time zone and the landscapes made there. A district names its city in cityId.
 */
class ServerLocationInfo(val json: JsonObject) {
    /**
     * Normalized by LocationId, so that ids from the server compare equal to the app's own.
     */
    val id: String? = LocationId.normalizeIdOrNull(JsonUtil.getString(json, "id"))
    val name: String? = JsonUtil.getString(json, "name")
    val path: String? = JsonUtil.getString(json, "path")
    val cityId: String? = JsonUtil.getString(json, "city_id")
    val earthPosition = EarthPosition(JsonUtil.getDouble(json, "latitude"), JsonUtil.getDouble(json, "longitude"))

    /**
     * Hours from GMT, from "e_time_zone" in the form "+hh:mm" or "-hh:mm".
     */
    val timeZone: Float = parseTimeZone(JsonUtil.getString(json, "e_time_zone"))

    /**
     * The digest the server gives this place's data; null after discardDigest(), so the next
     * download is not skipped.
     */
    var digest: String? = JsonUtil.getString(json, "e_digest")
        /**
         * Only discardDigest() changes it after construction.
         */
        private set

    /**
     * The place's notable dates by id, each a list of "MM-dd" days, from
     * "notable_dates": {"4": ["01-01"]}; holidays differ from country to country.
     */
    val notableDates: Map<Int, List<String>> = (JsonUtil.getElement(json, "notable_dates") as? JsonObject)
        ?.mapNotNull { (id, days) -> id.toIntOrNull()?.let { it to (days as JsonArray).map { it.jsonPrimitive.content } } }
        ?.toMap() ?: emptyMap()

    /**
     * Null when the json has no "landscapes" array, unlike an empty list for an empty array.
     */
    val landscapeItems: List<LandscapeItem>? = JsonUtil.getArray(json, "landscapes")?.map {
        LandscapeItem(JsonUtil.getString(it, "id"))
    }

    /**
     * The first id of the path.
     */
    val countryId: String?
        get() = path?.substringBefore('/')

    val isUsa: Boolean
        get() = countryId == COUNTRY_USA

    val isRussia: Boolean
        get() = countryId == COUNTRY_RUSSIA

    /**
     * In one of the Commonwealth of Independent States, counting those that took part in it.
     */
    val isCis: Boolean
        get() = countryId in CIS_COUNTRIES

    /**
     * Only cityId tells a district from a city.
     */
    fun isDistrict(): Boolean = cityId != null

    fun discardDigest() {
        digest = null
    }

    /**
     * Returns a copy of the server's json with every field as received, including fields this
     * class does not read. After discardDigest() the copy lacks "e_digest", so a
     * ServerLocationInfo made from it also has a null digest.
     */
    fun toJson(): JsonObject {
        val map = LinkedHashMap<String, JsonElement>(json)
        if (digest == null) map.remove("e_digest")
        return JsonObject(map)
    }

    class LandscapeItem(val shortId: String?)

    companion object {
        /**
         * Compared with countryId, the first id of path.
         */
        const val COUNTRY_USA = "6252001"
        const val COUNTRY_RUSSIA = "2017370"

        /**
         * Russia, Armenia, Azerbaijan, Belarus, Kazakhstan, Kyrgyzstan, Moldova, Tajikistan,
         * Turkmenistan, Ukraine and Uzbekistan.
         */
        private val CIS_COUNTRIES = setOf(
            COUNTRY_RUSSIA, "174982", "587116", "630336", "1522867", "1527747", "617790", "1220409",
            "1218197", "690791", "1512440"
        )

        /**
         * For example, "-03:30" gives -3.5 and "+05:45" gives 5.75. The sign applies to the
         * minutes as well as the hours, and "+5" with no minutes gives 5. A null or empty text
         * gives 0, and parts that are not numbers make toFloat throw NumberFormatException.
         */
        private fun parseTimeZone(text: String?): Float {
            if (text.isNullOrEmpty()) return 0f
            val negative = text.startsWith("-")
            val parts = text.trimStart('+', '-').split(":")
            val hours = parts[0].toFloat() + (parts.getOrNull(1)?.toFloat() ?: 0f) / 60f
            return if (negative) -hours else hours
        }
    }
}
