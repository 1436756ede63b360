package app.home

import yo.lib.mp.model.YoModel

/**
 * The locations the main screen went through: selecting one shows it, and going back in the
 * window shows the one before.
 */
class BackStackController(private val fragment: MainFragment) {
    fun select(resolvedId: String) {
        // Read before showing the new one, so the back step returns to the location shown before.
        val previousId = fragment.win.getLocationManager().getMainLocation().mainResolvedId
        show(resolvedId)
        // With no previous location no back step is pushed; going back calls show(), which pushes
        // nothing.
        if (previousId != null) fragment.win.getNavigation().push { show(previousId) }
    }

    /**
     * Shows the location, and its landscape once its info is there; going back pushes no step.
     */
    private fun show(resolvedId: String) {
        YoModel.locationManager.selectLocation(resolvedId, true)
        fragment.win.getLocationManager().getMainLocation().select(resolvedId, fragment.applyMainLocation)
    }
}
