package p9

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.home.MainFragment
import core.ThreadHub
import rs.lib.mp.event.EventStream
import x6.Localizer

/**
 * The dialog of a landscape that is locked or whose trial is over. It shows itself once its setup
 * is done, on the next turn of the main thread. "Unlock" opens the purchase; with the landscape
 * list, "Select a landscape" runs the select action (the dialog stays) and "Default landscape"
 * gives result [RESULT_DEFAULT]; cancelling gives [RESULT_CANCEL]. [onEvent] fires when it is
 * gone.
 *
 * [kind] is the dialog's kind; 1, a landscape's, is the only one.
 */
class TrialDialog(
    private val fragment: MainFragment,
    private val title: String,
    private val message: String?,
    private val kind: Int
) {
    class Result(val code: Int, val payload: Any?)

    val onEvent = EventStream<Any>()

    lateinit var alertDialog: AlertDialog
        private set

    private var cancelable = true
    private var positiveText: String? = null
    private var body: String? = null
    private var subtitle: String? = null
    private var header: String? = null
    private var iconRes = -1
    private var trialDays = 0
    private var allowSkip = true
    private var showUnlock = true
    private var showLandscapeList = false
    private var resultCallback: ((Result) -> Unit)? = null
    private var selectAction: (() -> Unit)? = null
    private var onDismissed: (() -> Unit)? = null
    private var onButton: (() -> Unit)? = null

    init {
        check(kind == 1) { "unknown dialog kind $kind" }
        ThreadHub.getMainThread().post { show() }
    }

    fun setCancelable(value: Boolean) {
        cancelable = value
    }

    fun setPositiveText(value: String) {
        positiveText = value
    }

    /**
     * Settles the texts that depend on the others: without a body the message is the body.
     */
    fun prepare() {
        if (body == null) body = message
    }

    fun setBody(value: String) {
        body = value
    }

    fun setSubtitle(value: String) {
        subtitle = value
    }

    fun setHeader(value: String) {
        header = value
    }

    fun setIconRes(value: Int) {
        iconRes = value
    }

    /**
     * The days of trial left, shown under the message when above 0.
     */
    fun setTrialDays(value: Int) {
        trialDays = value
    }

    /**
     * Whether a tap outside the dialog closes it.
     */
    fun setAllowSkip(value: Boolean) {
        allowSkip = value
    }

    fun setShowUnlock(value: Boolean) {
        showUnlock = value
    }

    fun setShowLandscapeList(value: Boolean) {
        showLandscapeList = value
    }

    fun setResultCallback(callback: (Result) -> Unit) {
        resultCallback = callback
    }

    fun setSelectAction(action: () -> Unit) {
        selectAction = action
    }

    fun setOnDismissed(callback: () -> Unit) {
        onDismissed = callback
    }

    /**
     * Runs after "Unlock" has opened the purchase.
     */
    fun setOnButton(callback: () -> Unit) {
        onButton = callback
    }

    private fun show() {
        val text = StringBuilder()
        subtitle?.let { text.append(it).append("\n\n") }
        (body ?: message)?.let { text.append(it) }
        if (trialDays > 0) text.append("\n\n").append(Localizer.format("Trial days left: {0}", trialDays))
        val builder = AlertDialog.Builder(fragment.requireContext())
            .setTitle(title)
            .setMessage(text.toString())
            .setCancelable(cancelable)
        if (iconRes > 0) builder.setIcon(iconRes)
        if (showUnlock) {
            builder.setPositiveButton(positiveText ?: Localizer.get("Unlock")) { _, _ ->
                fragment.getPurchaseController().open()
                onButton?.invoke()
            }
        }
        if (showLandscapeList) {
            builder.setNeutralButton(header ?: Localizer.get("Select a landscape"), null)
            builder.setNegativeButton(Localizer.get("Default landscape")) { _, _ -> finish(RESULT_DEFAULT) }
        }
        builder.setOnCancelListener { finish(RESULT_CANCEL) }
        builder.setOnDismissListener { onDismiss() }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(allowSkip)
        alertDialog = dialog
        dialog.show()
        // The select button keeps the dialog open: the action hides it while the list is up.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener { selectAction?.invoke() }
    }

    private fun finish(code: Int) {
        resultCallback?.invoke(Result(code, null))
    }

    private fun onDismiss() {
        onDismissed?.invoke()
        onEvent.dispatch(null)
    }

    companion object {
        const val RESULT_DEFAULT = 2
        const val RESULT_CANCEL = 6
    }
}
