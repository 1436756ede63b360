/*
 * Stand-in for Firebase Crashlytics, which needs the app's Firebase project and uploads crash
 * reports to Google. Nothing is uploaded: each report goes to the log under "Crashlytics".
 */
package firebase

import android.util.Log
import common.DiagnosticsReporter

class CrashlyticsService : DiagnosticsReporter {
    override fun report(e: Throwable) {
        Log.e("Crashlytics", "non-fatal: $e")
    }
}
