/*
 * Shows a reminder that a free temporary access period is ending, counting the remaining days down
 * in stored options. shouldShowReminder gates the reminder on the free model, on the time since
 * the stored timestamp, and on license and remote config flags. onUpdate then moves the countdown,
 * stores a new timestamp and builds the dialog, whose text depends on whether the countdown has
 * run out. Dismissing the dialog ends the guide.
 */
package j8

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import androidx.appcompat.app.AlertDialog
import host.Host
import time.TimeUtil as TimeUtils
import core.DebugFlags as AppConfig
import core.CrashReporter
import core.ThreadHub
import pe.PaymentNavigator
import x6.Localizer
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

class PaymentBackSoonRuGuide(host: GuideActivityHost) : GuideBase(host) {
    private var lastShownTime = 0L

    private fun showDialog() {
        // The expired title and message apply once the countdown is at or below zero after a
        // timestamp has been stored. Otherwise the message ends with a bold days-left line.
        val title = if (isCountdownExpired()) "ВРЕМЕННЫЙ доступ завершен" else "Бесплатный период заканчивается"
        val builder = AlertDialog.Builder(host.mainFragment.requireContext())
        val daysLeft = GeneralOptions.paymentIsBackSoonRuGuide.countdown
        val message = if (isCountdownExpired()) {
            "\nВозможность оплаты в Google Play вернулась. \n" +
                    "Пожалуйста, поддержите проект и оплатите подписку.\n"
        } else {
            val s = SpannableStringBuilder()
            s.append("\nРанее мы временно разрешили пользоваться YoWindow бесплатно. Тогда оплата в Google Play была невозможна. Теперь подписку можно оформить. ВРЕМЕННЫЙ бесплатный период заканчивается. Пожалуйста, поддержите проект.\n\n")
            val start = s.length
            s.append("Осталось дней: $daysLeft")
            // The bold span covers only the days-left line, from its recorded start offset to the
            // end of the text.
            s.setSpan(StyleSpan(Typeface.BOLD), start, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            s
        }
        builder.setMessage(message)
        builder.setTitle(title)
        builder.setIcon(R.drawable.ic_yowindow_circle_icon)
        builder.setCancelable(true)
        builder.setNegativeButton(Localizer.get("Снимите ограничения")) { di, i -> onUnlockClicked(host, di, i) }
        // Once the countdown has expired there is no OK button, which leaves the unlock button and
        // cancelling as the only ways out.
        if (!isCountdownExpired()) {
            builder.setPositiveButton("OK") { di, i -> onOkClicked(di, i) }
        }
        builder.setOnDismissListener { di -> onDismissed(this, di) }
        val dialog = builder.create()
        lastShownTime = ThreadHub.now()
        dialog.show()
    }

    override fun onUpdate() {
        val now = TimeUtils.now()
        val guide = GeneralOptions.paymentIsBackSoonRuGuide
        val lastShownTimeUnset = TimeUtils.isUnset(guide.timestamp)
        // The first showing starts the countdown at 7, and each later showing subtracts one. For
        // example, showings two to eight take it from 6 down to 0, and the eighth clears
        // isUnlockedForPeople, so shouldShowReminder returns false for as long as that flag stays
        // false.
        if (lastShownTimeUnset) {
            guide.countdown = 7
        } else {
            guide.countdown -= 1
            if (guide.countdown <= 0) {
                Host.getInstance().billingHelper.licenseState.isUnlockedForPeople = false
            }
            if (guide.countdown < 0) {
                CrashReporter.logException(IllegalStateException("paymentIsBackSoonRuGuide.countdown < 0"))
            }
        }
        // The timestamp is set before showDialog, so isCountdownExpired never sees it unset here.
        // As a result, the first showing, with countdown 7, gets the non-expired text.
        guide.timestamp = now
        showDialog()
    }

    private fun isCountdownExpired(): Boolean {
        val guide = GeneralOptions.paymentIsBackSoonRuGuide
        return guide.countdown <= 0 && !TimeUtils.isUnset(guide.timestamp)
    }

    companion object {
        // Debug builds remind every 10 seconds instead of once a day
        private val REMINDER_INTERVAL_MS = if (AppConfig.debug) 10000L else 24 * 60 * 60 * 1000L

        fun shouldShowReminder(): Boolean {
            if (!YoModel.isFree) return false
            val now = TimeUtils.now()
            val timestamp = GeneralOptions.paymentIsBackSoonRuGuide.timestamp
            // Nothing is shown within REMINDER_INTERVAL_MS of the stored timestamp, and an unset
            // timestamp skips this check.
            if (!TimeUtils.isUnset(timestamp) && (now - timestamp < REMINDER_INTERVAL_MS)) {
                return false
            }
            val state = Host.getInstance().billingHelper.licenseState
            return state.isUnlockedForPeople &&
                    !state.isUnlimitedSubscribed &&
                    YoModel.remoteConfig.getBoolean("payment_is_back_ru") &&
                    !YoModel.remoteConfig.getBoolean("can_unlock_for_ru")
        }

        private fun onUnlockClicked(host: GuideActivityHost, di: DialogInterface, i: Int) {
            PaymentNavigator.open(host.mainFragment.requireContext(), 0)
        }

        private fun onOkClicked(di: DialogInterface, i: Int) {
        }

        private fun onDismissed(guide: PaymentBackSoonRuGuide, di: DialogInterface) {
            guide.dismiss()
        }
    }
}
