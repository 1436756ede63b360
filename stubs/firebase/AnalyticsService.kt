/*
 * Stand-in for Firebase Analytics, which needs the app's Firebase project and sends events to
 * Google. Nothing is sent: each event and user property goes to the log under "FirebaseAnalytics".
 */
package firebase

import android.util.Log
import common.Analytics

class AnalyticsService : Analytics {
    override fun logEvent(name: String, params: Map<String, String>?) {
        Log.d("FirebaseAnalytics", "event $name $params")
    }

    override fun setUserProperty(key: String, value: String) {
        Log.d("FirebaseAnalytics", "user property $key=$value")
    }
}
