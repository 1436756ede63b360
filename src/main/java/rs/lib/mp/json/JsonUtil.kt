package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/**
 * Parses, reads and writes kotlinx JSON trees. Readers take any element: a value that is not an
 * object, a missing key, a JSON null or a value of the wrong type all give the default.
 */
object JsonUtil {
    /**
     * Throws SerializationException on malformed text.
     */
    @JvmStatic
    fun parse(text: String): JsonElement = Json.parseToJsonElement(text)

    /**
     * Null for null text or a root that is not an object; malformed text still throws.
     */
    @JvmStatic
    fun parseObject(text: String?): JsonObject? = text?.let { parse(it) as? JsonObject }

    /**
     * Drops a byte-order mark and surrounding whitespace, so embedded or file text parses.
     */
    @JvmStatic
    fun prepare(text: String): String = text.removePrefix("\uFEFF").trim()

    /**
     * Throws IllegalArgumentException when the element is not an object.
     */
    @JvmStatic
    fun toJsonObject(json: JsonElement): JsonObject = json.jsonObject

    /**
     * Compact text, with strings quoted and escaped, so parse() reads it back as an equal tree.
     */
    @JvmStatic
    fun stringify(json: JsonElement): String = json.toString()

    /**
     * A JSON null counts as missing, so every reader gives its default for it.
     */
    @JvmStatic
    fun getElement(json: JsonElement?, key: String): JsonElement? =
        (json as? JsonObject)?.get(key)?.takeIf { it !is JsonNull }

    /**
     * The same as getElement.
     */
    @JvmStatic
    fun get(json: JsonElement?, key: String): JsonElement? = getElement(json, key)

    /**
     * Null also when the value is an object or a primitive rather than an array.
     */
    @JvmStatic
    fun getArray(json: JsonElement?, key: String): JsonArray? = getElement(json, key) as? JsonArray

    /**
     * Numbers and booleans are returned as their text; objects and arrays give the default.
     */
    @JvmStatic
    @JvmOverloads
    fun getString(json: JsonElement?, key: String, default: String? = null): String? =
        primitive(json, key)?.content ?: default

    /**
     * The text under [key] of Android's org.json object, null when it is absent or null.
     */
    @JvmStatic
    fun getStringOrNull(json: org.json.JSONObject, key: String): String? =
        if (json.isNull(key)) null else json.optString(key)

    /**
     * Reads the value's text, so a number gives the default and not true or false.
     */
    @JvmStatic
    fun getBoolean(json: JsonElement?, key: String, default: Boolean): Boolean =
        primitive(json, key)?.booleanOrNull ?: default

    /**
     * The value's text is read, so a quoted "42" gives 42. A fraction or a number beyond Int range
     * gives the default and is not truncated.
     */
    @JvmStatic
    fun getInt(json: JsonElement?, key: String, default: Int): Int =
        primitive(json, key)?.intOrNull ?: default

    /**
     * The same rules as getInt, with the range of Long.
     */
    @JvmStatic
    fun getLong(json: JsonElement?, key: String, default: Long): Long =
        primitive(json, key)?.longOrNull ?: default

    /**
     * NaN when the number is missing or unreadable.
     */
    @JvmStatic
    fun getDouble(json: JsonElement?, key: String): Double =
        primitive(json, key)?.doubleOrNull ?: Double.NaN

    /**
     * A null value removes the key, so it reads back as missing.
     */
    @JvmStatic
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        // Removing the key rather than storing JsonNull keeps the map free of nulls. Readers see
        // no difference, because they treat both as missing.
        if (value == null) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    @JvmStatic
    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean) {
        // Stored as the JSON literal true or false, which getBoolean reads back.
        map[key] = JsonPrimitive(value)
    }

    @JvmStatic
    fun putLong(map: MutableMap<String, JsonElement>, key: String, value: Long) {
        map[key] = JsonPrimitive(value)
    }

    /**
     * Puts [value] under [key]; a null value removes the key.
     */
    @JvmStatic
    fun put(map: MutableMap<String, JsonElement>, key: String, value: JsonElement?) {
        if (value == null) map.remove(key) else map[key] = value
    }

    @JvmStatic
    fun fromBoolean(value: Boolean): JsonPrimitive = JsonPrimitive(value)

    /**
     * Int, Long and Double alike become a number primitive that getInt, getLong or getDouble can
     * read back.
     */
    @JvmStatic
    fun fromNumber(value: Number): JsonPrimitive = JsonPrimitive(value)

    /**
     * Objects and arrays are not primitives, so every reader treats them as missing.
     */
    private fun primitive(json: JsonElement?, key: String): JsonPrimitive? =
        getElement(json, key) as? JsonPrimitive
}
