package app.home

import android.content.Intent
import app.host.LandscapeWindow

/**
 * The main menu's debug item, shown in debug mode and to developers.
 */
class DebugMenuController(private val win: LandscapeWindow) {
    /**
     * Opens the debug settings, where the debug options are changed.
     */
    fun update() {
        val activity = win.activityOf()
        // Started by class name, so the debug settings activity must keep this name.
        activity.startActivity(Intent().setClassName(activity, DEBUG_SETTINGS_ACTIVITY))
    }

    private companion object {
        const val DEBUG_SETTINGS_ACTIVITY = "yo.host.ui.options.DebugSettingsActivity"
    }
}
