/*
 * Stand-in for the ad networks' consent (GDPR) controller. No consent form is shown and no
 * consent is stored: the ad stand-ins serve nothing whatever it says.
 */
package j6

import android.app.Activity
import android.util.Log

class GdprController {
    /**
     * Shows the consent form over [activity], where the user changes their ads choice; no form is
     * shown, the request goes to the log under "GdprController".
     */
    fun showConsentForm(activity: Activity) {
        Log.i("GdprController", "consent form asked for by ${activity.javaClass.simpleName}: none shown")
    }
}
