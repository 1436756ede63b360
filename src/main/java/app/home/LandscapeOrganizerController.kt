package app.home

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import l5.ResultCallback

/**
 * Opens the landscape organizer from the main screen for a pick.
 */
class LandscapeOrganizerController(private val fragment: MainFragment) {
    private var pickCallback: ResultCallback? = null

    private val pickLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val callback = pickCallback ?: return@registerForActivityResult
        pickCallback = null
        callback.onResult(result.data ?: Intent())
    }

    /**
     * Opens the organizer with [landscapeId] selected (null for the shown one); [callback] gets its
     * result intent, whose "selectedLandscapeId" is null when nothing was picked.
     */
    fun pickLandscape(landscapeId: String?, callback: ResultCallback) {
        pickCallback = callback
        val intent = Intent().setClassName(fragment.requireContext(), ORGANIZER_ACTIVITY)
        landscapeId?.let { intent.putExtra("selectedLandscapeId", it) }
        pickLauncher.launch(intent)
    }

    private companion object {
        const val ORGANIZER_ACTIVITY = "yo.host.ui.landscape.LandscapeOrganizerActivity"
    }
}
