/*
 * Reads the device's connection state afresh on each access, from Android's connectivity service
 * reached through the app's system context.
 */
package b7

import android.content.Context
import android.net.ConnectivityManager
import app.system.RsSystemContext

object NetworkState {
    /**
     * True while the device has a connected network.
     */
    val isConnected: Boolean
        get() {
            val context = RsSystemContext.get().context
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network the info is null, which counts as not connected.
            return manager.activeNetworkInfo?.isConnected == true
        }
}
