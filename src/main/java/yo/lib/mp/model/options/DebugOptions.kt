/*
 * Keeps the debug screens' options as an options node, with the parallax node registered as its
 * child in init. Boolean and Int options use delegates built with this node. The three string
 * options are kept as non-null text where "" means unset, and nullable accessors map null to ""
 * and back. doReadJson falls back to the declared defaults for missing keys, and doWriteJson
 * writes each option under the same key.
 */
package yo.lib.mp.model.options

import kotlin.properties.Delegates

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import rs.lib.mp.json.JsonUtil

/**
 * Options of the debug screens. The string options keep "" for unset, and give null for it.
 */
object DebugOptions : OptionsNode("debug") {
    object Parallax : OptionsNode("parallax") {
        /**
         * Each change goes through invalidateOnChange with the old and new value.
         */
        var isPanelVisible: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

        override fun doReadJson(json: JsonObject?) {
            isPanelVisible = JsonUtil.getBoolean(json, "panelVisible", false)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonUtil.putBoolean(parent, "panelVisible", isPanelVisible)
        }
    }

    /**
     * Exposes the nested object as a plain field for Java callers.
     */
    @JvmField
    val parallax = Parallax

    var isDebugMode: Boolean by DebugOptionsSpecialInlinedObservableClosure(false, this)
    var isNanoMonitorVisible: Boolean by DebugOptionsSpecialInlinedObservableClosure2(false, this)
    var isFpsCounterVisible: Boolean by DebugOptionsSpecialInlinedObservableClosure3(false, this)
    var isPanelVisible: Boolean by DebugOptionsSpecialInlinedObservableClosure4(false, this)
    var isVisibilityVisible: Boolean by DebugOptionsSpecialInlinedObservableClosure5(false, this)
    var isLandscapesLockingDisabled: Boolean by DebugOptionsSpecialInlinedObservableClosure6(false, this)
    var isSplashAdsDisabled: Boolean by DebugOptionsSpecialInlinedObservableClosure7(false, this)
    var isTomorrowVisible: Boolean by DebugOptionsSpecialInlinedObservableClosure8(false, this)
    /**
     * Defaults to 6. It is read with getInt and written with putLong.
     */
    var minHoursToFillScreen: Int by DebugOptionsSpecialInlinedObservableClosure15(6, this)

    /**
     * Private non-null text, so "" can stand for unset. Callers go through the nullable accessors
     * below.
     */
    private var locationServiceIdText: String by DebugOptionsSpecialInlinedObservableClosure12("", this)
    private var serverUrlText: String by DebugOptionsSpecialInlinedObservableClosure13("", this)
    private var mapServerUrlText: String by DebugOptionsSpecialInlinedObservableClosure14("", this)

    /**
     * The location service to use; null for the platform's default.
     */
    var locationServiceId: String?
        get() = locationServiceIdText.ifEmpty { null }
        set(value) {
            // Null is stored as "", so setting null or "" has the same effect, and the getter then
            // gives null.
            locationServiceIdText = value ?: ""
        }

    /**
     * The radar map server to use instead of the remote config's one; null when not set.
     */
    var mapServerUrl: String?
        get() = mapServerUrlText.ifEmpty { null }
        set(value) {
            // Same mapping as locationServiceId: null and "" both end up as "".
            mapServerUrlText = value ?: ""
        }

    /**
     * The parallax node is registered here, once, when the object is first used.
     */
    init {
        addChild(parallax)
    }

    /**
     * The Yo server to use instead of the release one, a full URL; null when not set.
     */
    fun getServerUrl(): String? = serverUrlText.ifEmpty { null }

    /**
     * Null clears the override. getServerUrl() then gives null, and request URLs fall back to
     * their default server.
     */
    fun setServerUrl(url: String?) {
        serverUrlText = url ?: ""
    }

    /**
     * Each option is assigned, so values from an earlier read are replaced. Missing keys take the
     * same defaults as the declarations.
     */
    override fun doReadJson(json: JsonObject?) {
        isDebugMode = JsonUtil.getBoolean(json, "debugMode", false)
        isNanoMonitorVisible = JsonUtil.getBoolean(json, "nanoMonitorVisible", false)
        isFpsCounterVisible = JsonUtil.getBoolean(json, "fpsCounterVisible", false)
        isPanelVisible = JsonUtil.getBoolean(json, "panelVisible", false)
        isVisibilityVisible = JsonUtil.getBoolean(json, "visibilityVisible", false)
        isLandscapesLockingDisabled = JsonUtil.getBoolean(json, "landscapesLockingDisabled", false)
        isSplashAdsDisabled = JsonUtil.getBoolean(json, "splashAdsDisabled", false)
        isTomorrowVisible = JsonUtil.getBoolean(json, "tomorrowVisible", false)
        minHoursToFillScreen = JsonUtil.getInt(json, "minHoursToFillScreen", 6)
        // The read writes straight into the text field, turning a null from getString into "" so
        // the option stays unset.
        locationServiceIdText = JsonUtil.getString(json, "locationServiceId") ?: ""
        serverUrlText = JsonUtil.getString(json, "serverUrl") ?: ""
        mapServerUrlText = JsonUtil.getString(json, "mapServerUrl") ?: ""
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtil.putBoolean(parent, "debugMode", isDebugMode)
        JsonUtil.putBoolean(parent, "nanoMonitorVisible", isNanoMonitorVisible)
        JsonUtil.putBoolean(parent, "fpsCounterVisible", isFpsCounterVisible)
        JsonUtil.putBoolean(parent, "panelVisible", isPanelVisible)
        JsonUtil.putBoolean(parent, "visibilityVisible", isVisibilityVisible)
        JsonUtil.putBoolean(parent, "landscapesLockingDisabled", isLandscapesLockingDisabled)
        JsonUtil.putBoolean(parent, "splashAdsDisabled", isSplashAdsDisabled)
        JsonUtil.putBoolean(parent, "tomorrowVisible", isTomorrowVisible)
        // The Int is widened to Long for putLong and narrowed back by getInt on read.
        JsonUtil.putLong(parent, "minHoursToFillScreen", minHoursToFillScreen.toLong())
        // Unset string options are handed to putString as null. What is stored for them then
        // depends on JsonUtil.putString.
        JsonUtil.putString(parent, "locationServiceId", locationServiceId)
        JsonUtil.putString(parent, "serverUrl", getServerUrl())
        JsonUtil.putString(parent, "mapServerUrl", mapServerUrl)
    }
}
