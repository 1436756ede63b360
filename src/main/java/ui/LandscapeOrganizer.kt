package ui

import android.app.Activity
import android.content.Intent

/**
 * The screen where the user picks landscapes.
 */
object LandscapeOrganizer {
    private const val ACTIVITY = "yo.host.ui.landscape.LandscapeOrganizerActivity"

    @JvmStatic
    fun open(activity: Activity) {
        // Opened by class name. The activity must be declared in the app's manifest, or
        // startActivity throws ActivityNotFoundException.
        activity.startActivity(Intent().setClassName(activity, ACTIVITY))
    }
}
