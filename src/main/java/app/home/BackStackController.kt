package app.home

import yo.lib.mp.model.YoModel

/**
 * The locations the main screen went through: selecting one shows it, and going back in the
 * window shows the one before.
 */
class BackStackController(private val fragment: MainFragment) {
    fun select(resolvedId: String) {
        val location = fragment.win.getLocationManager().getMainLocation()
        val previousId = location.mainResolvedId
        YoModel.locationManager.selectLocation(resolvedId, true)
        location.select(resolvedId)
        if (previousId != null) fragment.win.getNavigation().push { select(previousId) }
    }
}
