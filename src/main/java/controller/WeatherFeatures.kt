package controller

import app.host.LandscapeWindow
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.YoModel

/**
 * Keeps the window's forecast limited to the license's days: a license change invalidates the
 * landscape panel, which shows them.
 */
class WeatherFeatures(private val window: LandscapeWindow) {
    private val licenseListener = EventListener<Any?> {
        // A change may come before the window is initialized; the panel is touched only after.
        if (window.isInitialized()) window.getWindowScreen().getLandscapePanel().invalidate()
    }

    init {
        YoModel.licenseManager.onChange.add(licenseListener)
    }

    /**
     * Must be called, since the license manager holds the listener and through it the window.
     */
    fun dispose() {
        YoModel.licenseManager.onChange.remove(licenseListener)
    }
}
