/*
 * Stand-in for the store's in-app review service (Google Play In-App Review), which the registry
 * does not serve and which needs a store. There is no store here: the review flow is never shown,
 * and the caller hears so at once.
 */
package review

import android.app.Activity

object ReviewService {
    /**
     * Asks the store to show its review flow over [activity]; [onDone] hears whether it was shown.
     */
    fun requestReview(activity: Activity, onDone: (shown: Boolean) -> Unit) {
        onDone(false)
    }
}
