package yo.app.view.ads

import androidx.appcompat.app.AlertDialog
import app.host.LandscapeWindow
import x6.Translator
import yo.lib.mp.model.YoModel

/**
 * Interstitials of a free window: the ad networks' ones (YoModel.ad's interstitial owner) and the
 * app's own, which offers the full version.
 */
class InterstitialController(private val window: LandscapeWindow) {
    private var dialog: AlertDialog? = null
    private var started = false

    /**
     * Starts showing interstitials, for a free user only.
     */
    fun start() {
        // A paid user leaves started false, so every later interstitial call falls straight
        // through.
        started = YoModel.isFree
    }

    /**
     * Shows the app's own interstitial; [onClosed] runs when it is closed.
     */
    fun showYoInterstitial(onClosed: Runnable) {
        // A paid user, or a controller never started, sees nothing; onClosed still runs so the
        // caller carries on.
        if (!started) {
            onClosed.run()
            return
        }
        val dialog = AlertDialog.Builder(window.activityOf())
            .setMessage(Translator.get("No advertising with the full version"))
            .setPositiveButton("OK") { d, _ -> d.dismiss() }
            .setOnDismissListener { onClosed.run() }
            .create()
        // Kept so dispose can close it; any dismissal, there too, runs onClosed through the
        // dismiss listener.
        this.dialog = dialog
        dialog.show()
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}
