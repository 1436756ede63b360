package yo.lib.mp.model.options

import kotlin.properties.Delegates

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.json.JsonUtil

/**
 * Game options node holding one child, Football, which maps its seen flag, prize flag and high
 * score to the JSON keys seen, prizeGranted and highScore. Each assignment to those properties
 * reports old and new values to invalidateOnChange. The parent registers the child in its init
 * block.
 */
object GameOptions : OptionsNode("game") {
    object Football : OptionsNode("football") {
        var isSeen: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

        var isPrizeGranted: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

        var highScore: Long by Delegates.observable(0L) { property, oldValue, newValue ->
            invalidateOnChange(property, oldValue, newValue)
        }

        override fun doReadJson(json: JsonObject?) {
            // These assignments pass through the observable delegates, so reading JSON also calls
            // invalidateOnChange for each of the three properties.
            isSeen = JsonUtil.getBoolean(json, "seen", false)
            isPrizeGranted = JsonUtil.getBoolean(json, "prizeGranted", false)
            highScore = JsonUtil.getLong(json, "highScore", 0L)
        }
        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonUtil.putBoolean(parent, "seen", isSeen)
            JsonUtil.putBoolean(parent, "prizeGranted", isPrizeGranted)
            JsonUtil.putLong(parent, "highScore", highScore)
        }
    }

    val football = Football

    init {
        addChild(football)
    }
}
