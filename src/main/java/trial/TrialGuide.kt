package trial

import app.host.LandscapeWindow
import core.Log
import yo.lib.mp.model.YoModel

/**
 * Reminds a user on trial, once a session starts, that the trial runs.
 */
class TrialGuide(private val window: LandscapeWindow) {
    /**
     * Kept in a field so dispose() removes the same function instance that init added.
     */
    private val onStarted: (Any?) -> Unit = {
        if (YoModel.licenseManager.isTrial()) Log.info("TrialGuide: trial running, window=${window.clientItem}")
    }

    init {
        window.startedSignal.add(onStarted)
    }

    fun dispose() {
        window.startedSignal.remove(onStarted)
    }
}
