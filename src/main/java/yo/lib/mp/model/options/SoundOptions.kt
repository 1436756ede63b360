/*
 * Keeps the landscape volume as the "volume" number of the options' "sound" object; setting a
 * different value invalidates the tree so the root writes it back.
 */
package yo.lib.mp.model.options

import kotlin.properties.Delegates

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import rs.lib.mp.json.JsonUtil

/**
 * The sound of the landscapes: [volume] from 0 (silent) to 1 (full).
 */
object SoundOptions : OptionsNode("sound") {
    var volume: Float by Delegates.observable(1f) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

    override fun doReadJson(json: JsonObject?) {
        val value = JsonUtil.getDouble(json, "volume")
        // NaN falls back to full volume; the root's reading flag keeps this assignment from
        // scheduling a write.
        volume = if (value.isNaN()) 1f else value.toFloat()
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        parent["volume"] = JsonPrimitive(volume)
    }
}
