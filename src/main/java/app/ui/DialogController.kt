package app.ui

import android.app.Dialog

/**
 * Holds the one dialog shown over a window: a dialog set here is shown, in place of the one
 * shown before, and forgotten when it is dismissed.
 */
open class DialogController {
    private var dialog: Dialog? = null

    fun getDialog(): Dialog? = dialog

    open fun setDialog(value: Dialog) {
        dialog?.dismiss()
        dialog = value
        // Compared by identity, so a replaced dialog dismissed late cannot clear the one that
        // followed it.
        value.setOnDismissListener { if (dialog === value) dialog = null }
        value.show()
    }
}
