package intent

import android.content.Intent
import model.LandscapeOrganizerResult

object ResultIntentHelper {
    const val EXTRA_LANDSCAPE_ID = "selectedLandscapeId"

    /**
     * Puts the landscape the organizer picked, if any, into its result [intent].
     */
    @JvmStatic
    fun write(result: LandscapeOrganizerResult, intent: Intent) {
        // With no landscape picked the intent gets no extra at all.
        result.landscapeId?.let { intent.putExtra(EXTRA_LANDSCAPE_ID, it) }
    }
}
