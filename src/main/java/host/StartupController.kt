package host

import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.YoModel

/**
 * Runs once the model has loaded: counts the launch (GeneralSettings.activitySessionCount).
 */
class StartupController {
    fun start() {
        // Stored as text, one more than the session count: 4 sessions give "5".
        YoModel.settings.setString("launchCount", (GeneralSettings.activitySessionCount + 1).toString())
    }
}
