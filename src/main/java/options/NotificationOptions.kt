package options

import kotlin.properties.Delegates
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.options.OptionsNode

/**
 * The user's choice of notifications: rain coming and the temperature (its leap tomorrow); both
 * off until chosen.
 */
object NotificationOptions : OptionsNode("notification") {
    class Notification(name: String) : OptionsNode(name) {
        private var enabled: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

        fun isEnabled(): Boolean = enabled

        override fun doReadJson(json: JsonObject?) {
            enabled = JsonUtil.getBoolean(json, "enabled", false)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonUtil.putBoolean(parent, "enabled", enabled)
        }
    }

    @JvmField
    val rain = Notification("rain")

    @JvmField
    val temperature = Notification("temperature")

    init {
        addChild(rain)
        addChild(temperature)
    }
}
