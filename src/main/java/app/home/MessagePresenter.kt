package app.home

import androidx.appcompat.app.AlertDialog

/**
 * Shows the window's messages in a dialog over the main screen.
 */
class MessagePresenter(private val fragment: MainFragment) {
    fun show(title: String, message: String) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }
}
