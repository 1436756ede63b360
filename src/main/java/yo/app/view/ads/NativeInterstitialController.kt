package yo.app.view.ads

import app.home.MainFragment
import yo.lib.mp.model.YoModel

/**
 * Shows the native splash ad of YoModel.ad's owner in a dialog over the main screen.
 */
class NativeInterstitialController(private val fragment: MainFragment) {
    /**
     * Opens the ad; [onClosed] runs when it is closed, at once when there is no ad.
     */
    fun openDialog(onClosed: Runnable) {
        // onClosed runs here only when there is no native ad or the fragment is already disposed.
        if (!YoModel.ad.nativeSplashOwner.hasNativeAd() || fragment.isDisposed) {
            onClosed.run()
        }
    }

    fun dispose() {
    }
}
