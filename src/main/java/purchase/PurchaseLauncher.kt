package purchase

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import core.Analytics
import core.Log

/**
 * Opens the purchase of the full version: the app's page in the store, where it is bought.
 */
object PurchaseLauncher {
    /**
     * The purchase offered at the sale's price; [fromNotification] when a notification led here.
     */
    @JvmStatic
    fun showSale(activity: Activity, fromNotification: Boolean) {
        // Logged first, so the event counts even when no store opens.
        Analytics.logEvent("sale_open", mapOf("notification" to fromNotification.toString()))
        openStore(activity)
    }

    /**
     * The purchase; [source] tells which control opened it, for analytics (0 for the main menu).
     */
    @JvmStatic
    fun showPurchase(activity: Activity, source: Int) {
        Analytics.logEvent("purchase_open", mapOf("source" to source.toString()))
        openStore(activity)
    }

    private fun openStore(activity: Activity) {
        // The market: link opens this package's page in a store app.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no app handles the link, this is only logged and the user sees nothing.
            Log.error(e)
        }
    }
}
