package app.home

import android.content.Intent
import card.LandscapeCardFragment
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.lib.mp.model.landscape.LandscapeServer

/**
 * Opens landscapes for the main screen: selects one in the main window, and shows a landscape's
 * card, with its comments, at a comment a link names.
 */
class LandscapeCardController(private val fragment: MainFragment) {
    /**
     * Selects the landscape in the main window; with [commentId], its card opens at that comment.
     */
    fun selectLandscape(landscapeId: String, commentId: String?) {
        // Selected even when a comment is named, so the card opens over the landscape shown.
        fragment.win.selectLandscape(landscapeId, false)
        // Without a comment the landscape is only selected.
        if (commentId == null) return
        val intent = Intent(fragment.requireContext(), LandscapeCardActivity::class.java)
            .putExtra(LandscapeCardFragment.EXTRA_LANDSCAPE_ID, landscapeId)
            .putExtra(LandscapeCardFragment.EXTRA_COMMENT_ID, commentId)
        fragment.startActivity(intent)
    }

    /**
     * Opens a landscape link, "http://landscape…/l/634", or "…/l/634#commento-<comment id>" for a
     * comment on it.
     */
    fun openLandscapeUrl(url: String) {
        // Comment links are recognized first; any other link is read for its landscape id alone.
        if (LandscapeServer.isLandscapeCommentoUrl(url)) {
            val link = parseLink(url)
            selectLandscape(link.landscapeId, link.commentoId)
            return
        }
        selectLandscape(landscapeIdOf(url), null)
    }
}
