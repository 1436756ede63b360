package app.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import intent.ResultIntentHelper
import l5.ResultCallback

/**
 * Opens the landscape organizer (yo.host.ui.landscape.LandscapeOrganizerActivity) over the main
 * screen and takes its result: RESULT_OK with the id of the landscape picked, RESULT_CANCELED
 * when none was.
 */
class LandscapeOrganizerController(private val fragment: MainFragment) {
    private var callback: ResultCallback? = null

    /**
     * Opens the organizer; the landscape picked there is shown in the main window.
     */
    fun openLandscape() {
        open(null)
    }

    /**
     * Opens the organizer with [extras], e.g. "extra_scroll_to_landscape" and
     * "extra_scroll_to_middle"; the landscape picked is shown in the main window.
     */
    fun open(extras: Bundle?) {
        // A plain open drops the callback of an earlier pick, so that callback is never called by
        // this result.
        callback = null
        start(extras)
    }

    /**
     * Opens the organizer to pick a landscape, scrolled to [scrollToLandscapeId] when not null;
     * the landscape picked is shown in the main window, then [callback] gets the organizer's
     * result intent.
     */
    fun pickLandscape(scrollToLandscapeId: String?, callback: ResultCallback) {
        val extras = Bundle()
        scrollToLandscapeId?.let { extras.putString(EXTRA_SCROLL_TO_LANDSCAPE, it) }
        start(extras)
        this.callback = callback
    }

    /**
     * The organizer's result, which the fragment passes on.
     */
    fun onActivityResult(resultCode: Int, data: Intent?) {
        val callback = callback
        // Cleared before use: a callback hears at most one result.
        this.callback = null
        val landscapeId = data?.getStringExtra(ResultIntentHelper.EXTRA_LANDSCAPE_ID)
        // The landscape is shown only on RESULT_OK with an id, and only while the fragment is not
        // disposed.
        if (resultCode == Activity.RESULT_OK && !fragment.isDisposed && landscapeId != null) {
            fragment.win.selectLandscape(landscapeId, false)
        }
        // On cancel or with no intent returned, the callback gets an empty intent.
        callback?.onResult(data ?: Intent())
    }

    @Suppress("DEPRECATION")
    private fun start(extras: Bundle?) {
        val intent = Intent().setClassName(fragment.requireContext(), ACTIVITY)
        extras?.let { intent.putExtras(it) }
        fragment.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        /**
         * Public so the fragment routes results with this code here.
         */
        const val REQUEST_CODE = 10
        private const val ACTIVITY = "yo.host.ui.landscape.LandscapeOrganizerActivity"
        private const val EXTRA_SCROLL_TO_LANDSCAPE = "extra_scroll_to_landscape"
    }
}
