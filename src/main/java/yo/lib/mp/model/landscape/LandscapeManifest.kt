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

    /**
     * Null until a manifest is read; LandscapeInfo.hasManifest checks it.
     */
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

    /**
     * The landscape's default view; a manifest describes no other so far.
     */
    val defaultView = LandscapeViewManifest()

    /**
     * The landscape's own surprises for the surprise menu; null when it has none.
     */
    var surpriseMenuUi: SurpriseMenuUi? = null
        set(value) {
            checkNotSealed()
            field = value
        }

    private var isSealed = false

    /**
     * Missing keys keep the current values; the default view is read from "defaultView", the
     * surprises from "surpriseMenuUi".
     */
    fun readJson(json: JsonObject) {
        name = JsonUtil.getString(json, "name", name)
        type = JsonUtil.getString(json, "type", type)
        isPanDownAllowed = JsonUtil.getBoolean(json, "isPanDownAllowed", isPanDownAllowed)
        (json["defaultView"] as? JsonObject)?.let { defaultView.readJson(it) }
        (json["surpriseMenuUi"] as? JsonObject)?.let { surpriseMenuUi = SurpriseMenuUi.fromJson(it) }
    }

    /**
     * An unsealed copy.
     */
    fun copy(): LandscapeManifest {
        // The new manifest is unsealed, so its setters pass even when this one is sealed.
        val result = LandscapeManifest()
        result.name = name
        result.type = type
        result.isPanDownAllowed = isPanDownAllowed
        // The same SurpriseMenuUi object goes to the copy.
        result.surpriseMenuUi = surpriseMenuUi
        // defaultView is a val, so its values are copied into the copy's own one.
        result.defaultView.assign(defaultView)
        return result
    }

    fun seal() {
        isSealed = true
        // The default view is sealed too, so a shared manifest cannot be changed through it.
        defaultView.seal()
    }

    /**
     * drawableId and surpriseMenuUi are left out.
     */
    override fun toString() = "LandscapeManifest(name=$name, type=$type, isPanDownAllowed=$isPanDownAllowed, defaultView=$defaultView)"

    private fun checkNotSealed() {
        check(!isSealed) { "LandscapeManifest is sealed" }
    }
}
