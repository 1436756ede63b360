package app.home

import android.app.AlertDialog
import platform.Platform
import x6.Translator

/**
 * The rate item's dialog when remote config asks for it ("five_star_trick"): it asks for five
 * stars, and "Rate" opens the app's page in the store.
 */
class FiveStarDialogController(private val fragment: MainFragment) {
    fun show() {
        val activity = fragment.requireActivity()
        AlertDialog.Builder(activity)
            .setTitle(Translator.get("Rate the app"))
            .setMessage(Translator.get("If you like the app, please give it five stars."))
            .setPositiveButton(Translator.get("Rate")) { _, _ ->
                Platform.openUrl("market://details?id=" + activity.packageName)
            }
            .setNegativeButton(Translator.get("Later"), null)
            .show()
    }
}
