package app.wallpaper

import android.app.AlertDialog
import app.host.LandscapeWindow
import x6.Translator

/**
 * The surprise menu's football dialog: it tells about the game, and "Play" starts the football
 * surprise in the window's landscape, on the landscape's thread.
 */
class FootballDialog(private val window: LandscapeWindow) : AlertDialog(window.activityOf()) {
    init {
        setTitle(Translator.get("Football"))
        setMessage(Translator.get("Kick the ball into the goal."))
        setButton(BUTTON_POSITIVE, Translator.get("Play")) { _, _ -> play() }
        setButton(BUTTON_NEGATIVE, Translator.get("Cancel")) { dialog, _ -> dialog.dismiss() }
    }

    private fun play() {
        val thread = window.getThreadController()
        // The surprise starts on the landscape's thread, not on the UI thread the button fires on.
        thread.post {
            // The window may close before the post runs; then the tap does nothing.
            if (thread.isDisposed() || window.isDisposed()) return@post
            window.getLandscapeView().getLandscape().getSurpriseController().startSurprise("football")
        }
    }
}
