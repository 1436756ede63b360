package rs.lib.mp.json

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Null for null text or a root that is not an object; malformed text throws.
 */
fun String?.parseJsonObject(): JsonObject? = JsonUtil.parseObject(this)

/**
 * Null for null text or a root that is not an array; malformed text throws.
 */
fun String?.asJsonArray(): JsonArray? = this?.let { JsonUtil.parse(it) as? JsonArray }

/**
 * Compact text as JsonUtil.stringify gives it. A string value comes out quoted and escaped.
 */
fun JsonElement.toJsonString(): String = JsonUtil.stringify(this)

/**
 * The text of the element, null for none.
 */
fun JsonElement?.serializeOrNull(): String? = this?.let { JsonUtil.stringify(it) }

/**
 * The value under the key as text, null when the element is not an object or has no such value.
 */
fun JsonElement.stringValue(key: String): String? = JsonUtil.getString(this, key)
