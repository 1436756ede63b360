package yo.app.view.ads

import app.host.LandscapeWindow
import core.Log
import yo.lib.mp.model.YoModel

/**
 * The banner ad under a free user's window. The ad networks fill no banner here, so nothing is
 * shown.
 */
class MainWindowBannerController(private val window: LandscapeWindow) {
    private var started = false

    fun start() {
        // A paid user gets no request and no log line; started stays false.
        if (!YoModel.isFree) return
        started = true
        Log.info("banner requested for ${window.clientItem}: no fill")
    }

    fun dispose() {
        started = false
    }
}
