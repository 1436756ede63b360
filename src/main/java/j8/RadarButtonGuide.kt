/*
 * Sets up the launcher guide for the radar button, labelling it Radar or Map depending on the
 * selected location, and points it at the host's radar target.
 */
package j8

import w6.TargetView
import x6.Localizer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationConstants
import yo.lib.mp.model.location.LocationInfoCollection

class RadarButtonGuide(host: GuideActivityHost) : LauncherGuideBase(host) {

    init {
        launchId ="ugc_radar_button_guide_launch"
        buttonId = "radarButton"
        var hasRadar = false
        val locationManager = YoModel.locationManager
        val locationId = locationManager.resolveId(locationManager.selectedId) ?: error("Required value was null.")
        val info = LocationInfoCollection.get(locationId)
        // Radar is the label for USA locations and for countries the location constants mark as
        // radar countries. The selected id must resolve, or construction throws.
        if (info.isUsa || LocationConstants.isForecaRadarCountry(info.countryId)) {
            hasRadar = true
        }
        val mapString = Localizer.get("Map")
        text = (if (hasRadar) Localizer.get("Radar") else mapString) + "\n" + Localizer.get("See where rain and clouds are moving.")
    }

    override fun createTarget(): TargetView {
        return guideHost.radarTarget
    }
}
