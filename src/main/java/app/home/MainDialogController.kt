package app.home

import android.app.Dialog
import app.host.LandscapeWindow
import app.ui.DialogController

/**
 * The main window's dialog controller: a dialog that arrives after the window was disposed is
 * not shown.
 */
class MainDialogController(private val window: LandscapeWindow) : DialogController() {
    override fun setDialog(value: Dialog) {
        // A disposed window drops the dialog: it is neither shown nor kept.
        if (window.isDisposed()) return
        super.setDialog(value)
    }
}
