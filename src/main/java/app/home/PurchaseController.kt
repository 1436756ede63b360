package app.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import x6.Translator

/**
 * Opens the app's page in the store, where the full version is bought; without a store app, says
 * "Error".
 */
class PurchaseController(private val fragment: MainFragment) {
    fun open() {
        val context = fragment.requireContext()
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, Translator.translate("Error"), Toast.LENGTH_SHORT).show()
        }
    }
}
