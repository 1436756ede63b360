package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * A landscape's description from its manifest file. seal() makes it read-only, so that one
 * manifest may be shared by the copies of a landscape on several threads.
 */
class LandscapeManifest {
    /**
     * The app's drawable of the landscape, 0 for none; the host sets it for some native ones.
     */
    @JvmField
    var drawableId = 0

    var name: String? = null
        set(value) {
            checkNotSealed()
            field = value
        }

    /**
     * The kind of landscape, "picture" for a photo one.
     */
    var type: String? = null
        set(value) {
            checkNotSealed()
            field = value
        }

    /**
     * Whether the view may pan below the horizon; allowed unless the manifest says otherwise.
     */
    var isPanDownAllowed = true
        set(value) {
            checkNotSealed()
            field = value
        }

    private var isSealed = false

    /**
     * Missing keys keep the current values.
     */
    fun readJson(json: JsonObject) {
        name = JsonUtil.getString(json, "name", name)
        type = JsonUtil.getString(json, "type", type)
        isPanDownAllowed = JsonUtil.getBoolean(json, "isPanDownAllowed", isPanDownAllowed)
    }

    fun seal() {
        isSealed = true
    }

    private fun checkNotSealed() {
        check(!isSealed) { "LandscapeManifest is sealed" }
    }
}
