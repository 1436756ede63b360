package pe

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens where the full version is paid for: the app's page in the store.
 */
object PaymentNavigator {
    /**
     * [source] tells which screen asked, for the store page's referrer; 0 for a guide.
     */
    fun open(context: Context, source: Int) {
        val uri = Uri.parse("market://details?id=" + context.packageName + "&referrer=source_" + source)
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
