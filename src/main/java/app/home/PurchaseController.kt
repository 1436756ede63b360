package app.home

import android.content.Intent
import android.net.Uri

/**
 * Opens the app's page in the store, where the full version is bought.
 */
class PurchaseController(private val fragment: MainFragment) {
    fun open() {
        val context = fragment.requireContext()
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
    }
}
