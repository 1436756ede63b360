package options

import kotlin.properties.Delegates
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.options.OptionsNode

/**
 * An options node that is one switch, stored as "enabled", [default] until chosen.
 */
class SwitchOption(name: String, private val default: Boolean) : OptionsNode(name) {
    private var enabled: Boolean by Delegates.observable(default) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

    fun isEnabled(): Boolean = enabled

    override fun doReadJson(json: JsonObject?) {
        enabled = JsonUtil.getBoolean(json, "enabled", default)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtil.putBoolean(parent, "enabled", enabled)
    }
}
