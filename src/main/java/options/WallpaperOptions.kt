package options

import kotlin.properties.Delegates
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.options.OptionsNode

/**
 * The user's settings of the live wallpaper: whether the landscape moves, whether it turns around
 * the landscape's pivot and whether it stands still when the home screen scrolls.
 */
object WallpaperOptions : OptionsNode("wallpaper") {
    @JvmField
    val animation = SwitchOption("animation", true)

    private var pivotEnabled: Boolean by Delegates.observable(true) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

    private var scrollLocked: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

    init {
        addChild(animation)
    }

    fun isPivotEnabled(): Boolean = pivotEnabled

    fun isScrollLocked(): Boolean = scrollLocked

    override fun doReadJson(json: JsonObject?) {
        pivotEnabled = JsonUtil.getBoolean(json, "pivotEnabled", true)
        scrollLocked = JsonUtil.getBoolean(json, "scrollLocked", false)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtil.putBoolean(parent, "pivotEnabled", pivotEnabled)
        JsonUtil.putBoolean(parent, "scrollLocked", scrollLocked)
    }
}
