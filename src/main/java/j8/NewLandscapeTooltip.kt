/*
 * Presents a newly found landscape as a prioritized tooltip titled with the landscape's translated
 * manifest name. The primary action opens that landscape in the LandscapeWindow host, and
 * dismissing finishes the guide. On first show, if the tooltip was actually shown, the feature is
 * marked seen and a "new_landscape_offered" event carries the feature id.
 */
package j8

import core.Analytics
import java.util.HashMap
import app.host.LandscapeWindow
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions

/**
 * Tooltip offering a newly discovered landscape.
 */
class NewLandscapeTooltip(host: GuideActivityHost, private val landscapeId: String, priority: Int) : TooltipBase(host) {
    /**
     * Starts as the landscape id; setFeatureId can replace it before onFirstShow uses it.
     */
    private var featureId: String

    init {
        featureId = landscapeId
        setPriority(priority)
        // The cast throws if the collection holds no info for this id.
        val manifest = (LandscapeInfoCollection.get(landscapeId) as LandscapeInfo).manifest
        // A manifest without a name makes construction fail with IllegalStateException.
        setTitle(x6.Localization.translate(manifest.name ?: throw IllegalStateException("Required value was null.")))
        setSubtitle(x6.Localization.translate("New landscape"))
        setButtonText(x6.Localization.translate("Open"))
    }

    /**
     * Requires the host to be a LandscapeWindow; otherwise the cast throws.
     */
    override fun onPrimaryAction() {
        (host as LandscapeWindow).openLandscape(landscapeId, false)
    }

    override fun onDismiss() {
        if (isStarted) finish()
    }

    override fun onFirstShow() {
        // Marking and logging happen only when wasShown() reports true.
        if (wasShown()) {
            GeneralOptions.markFeatureSeen(featureId)
            val map = HashMap<String, String>()
            map["featureId"] = featureId
            Analytics.logEvent("new_landscape_offered", map)
        }
    }

    fun setFeatureId(id: String) {
        featureId = id
    }
}
