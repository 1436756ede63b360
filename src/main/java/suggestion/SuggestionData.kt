package suggestion

import org.json.JSONObject

/**
 * The data a location suggestion hands to the intent it opens.
 */
object SuggestionData {
    /**
     * The intent data of a location search result: a JSON object with its "geoname_id", which the
     * intent's receiver reads the location from.
     */
    @JvmStatic
    fun toIntentData(result: JSONObject): String {
        val data = JSONObject()
        // getString throws a JSONException when "geoname_id" is missing. A number there is copied
        // as its text.
        data.put("geoname_id", result.getString("geoname_id"))
        return data.toString()
    }
}
