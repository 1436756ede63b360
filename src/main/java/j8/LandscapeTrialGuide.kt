/*
 * Decides, for one landscape id, which trial dialog to show and acts on what the user picks.
 * checkTrialState chooses one of three dialogs from the landscape's trial counter and rewarded
 * flag. The trial-over dialog can unlock the landscape and then show the unlocked notice, send the
 * user to a landscape picker, or move locations off this landscape. The locked dialog and the
 * unlocked notice end the guide through dismiss, which is skipped once the guide is disposed.
 */
package j8

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import host.Host
import core.CrashReporter
import core.ThreadHub
import app.home.MainFragment
import kc.LandscapeUnlocker
import ke.TrialGuideBase
import l5.ResultCallback
import p9.TrialDialog
import rs.lib.mp.event.EventListener
import app.host.LandscapeWindow
import x6.Localizer
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

class LandscapeTrialGuide(host: GuideActivityHost, private val landscapeId: String) : TrialGuideBase(host) {
    var trialChecked: Boolean = false

    // Switches the locations that use this landscape back to the default one
    private fun fixLandscapeLocation() {
        // The dialog flow treats a zero counter as an ended trial, so the trial start time and the
        // rewarded flag are cleared before any location is touched.
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        if (info.trialDaysCounter == 0) {
            info.trialTimestamp = 0
            info.isRewardedTrial = false
        }
        val locationManager = Host.getInstance().model.locationManager
        val location = (guideHost as LandscapeWindow).getLocationManager().getMainLocation().mainInfo ?: error("Required value was null.")
        val cityId = location
        // Only the main location and the geo location are checked. Each one still set to this
        // landscape is switched to the fixed default landscape id, and a delta with all set is
        // requested.
        if (cityId.landscape == landscapeId) {
            cityId.landscape = "com.yowindow.village"
            cityId.apply()
            locationManager.requestDelta().all = true
            location.apply()
        }
        val geoInfo = locationManager.geoLocationInfo
        if (geoInfo.landscape == landscapeId) {
            geoInfo.landscape = "com.yowindow.village"
            locationManager.requestDelta().all = true
        }
        // Applied once at the end, so both the main location edit and the geo location edit are
        // committed together.
        locationManager.apply()
    }

    /**
     * Builds the trial-over dialog used when the counter is zero. Its result, its picker action
     * and its dismissal are wired here, and the picker hides this same dialog and re-shows it
     * later.
     */
    private fun showTrialDialog() {
        val mainFragment = (guideHost as LandscapeWindow).fragment as MainFragment
        val info = LandscapeInfoCollection.get(landscapeId) ?: error("Required value was null.")
        val dialog = TrialDialog(
            mainFragment,
            Localizer.get("Landscape trial period is over"),
            null as String?,
            1
        )
        dialog.setCancelable(true)
        dialog.setPositiveText(Localizer.get("Unlock landscape"))
        dialog.prepare()
        dialog.setBody(Localizer.getTrialMessage(3))
        dialog.setResultCallback { result ->
            when (result.code) {
                // Result codes 6, 2 and 5 route to fixLandscapeLocation. Any other code unlocks
                // the landscape with the result payload, stamps the trial start with the current
                // time, saves it and shows the unlocked notice.
                6, 2, 5 -> onFixDismissed(this)
                else -> {
                    LandscapeUnlocker.unlock(info, result.payload)
                    info.trialTimestamp = ThreadHub.now()
                    info.apply()
                    onUnlockedDismissedRetry(this)
                }
            }
        }
        dialog.setAllowSkip(false)
        dialog.setShowUnlock(false)
        dialog.setShowLandscapeList(true)
        dialog.setHeader(Localizer.get("Select a landscape"))
        dialog.setSelectAction(
            TrialSelectAction(
                dialog,
                mainFragment,
                info
            )
        )
        // Dismissing the dialog runs the same location fallback as codes 6, 2 and 5.
        dialog.setOnDismissed {
            onMissingDismissed(this)
        }
        dialog.setOnButton(TrialNoOpCallback)
    }

    /**
     * Shown when the counter is nonzero and the trial is not rewarded. It carries the landscape's
     * title, its icon and the remaining trial days.
     */
    private fun showLockedDialog() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        val title: String
        val iconRes: Int
        if (info.hasManifest) {
            val rawName = info.manifest.name ?: error("Required value was null.")
            title = Localizer.get(rawName)
            iconRes = info.manifest.drawableId
        } else {
            CrashReporter.logException(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
            title = "?"
            iconRes = -1
        }
        val message =
            Localizer.format("\"{0}\" landscape is a part of Full Version.", title) +
            " " +
            Localizer.get("However, you can try it now.")
        val dialog = TrialDialog(
            (guideHost as LandscapeWindow).fragment as MainFragment,
            title,
            message,
            1
        )
        dialog.setPositiveText(Localizer.get("Unlock landscape"))
        dialog.setSubtitle(Localizer.get("All the landscapes available in Full Version of YoWindow"))
        dialog.setShowLandscapeList(false)
        dialog.setIconRes(iconRes)
        dialog.setTrialDays(info.trialDaysCounter)
        dialog.setOnButton(LockedNoOpCallback)
        // Any event from the dialog ends this guide, unless the guide is already disposed.
        dialog.onEvent.add(object : EventListener<Any> {
            override fun onEvent(e: Any?) {
                if (disposed) return
                this@LandscapeTrialGuide.dismiss()
            }
        })
    }

    /**
     * Notice for a rewarded trial, also shown right after an unlock from the trial-over dialog. It
     * uses the same manifest fallback as the locked dialog, but for the title only.
     */
    private fun showUnlockedDialog() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        val title: String
        if (info.hasManifest) {
            val rawName = info.manifest.name ?: error("Required value was null.")
            title = Localizer.get(rawName)
        } else {
            CrashReporter.logException(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
            title = "?"
        }
        val context = (guideHost as LandscapeWindow).context
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Localizer.format("Landscape \"{0}\" unlocked.", title))
        builder.setMessage(Localizer.getUnlockedMessage(3))
        val dialog = builder.create()
        dialog.setOnDismissListener { di ->
            onUnlockedDismissed(this, di)
        }
        dialog.show()
    }

    /**
     * Order matters, because a zero counter wins over the rewarded flag. For example, counter 0
     * with rewarded true gives the trial-over dialog, counter 3 with rewarded true gives the
     * unlocked notice, and counter 3 with rewarded false gives the locked dialog.
     */
    override fun checkTrialState() {
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        if (info.trialDaysCounter == 0) {
            showTrialDialog()
            return
        }
        if (info.isRewardedTrial) {
            showUnlockedDialog()
            return
        }
        showLockedDialog()
    }

    /**
     * Runs when the user chooses to pick a landscape from the trial-over dialog. It hides the
     * dialog instead of dismissing it so the dialog can come back, and marks the fragment busy
     * until the picker answers.
     */
    private class TrialSelectAction(
        private val dialog: TrialDialog,
        private val fragment: MainFragment,
        private val info: LandscapeInfo
    ) : () -> Unit {
        override fun invoke() {
            dialog.alertDialog.hide()
            fragment.acquireBusy()
            fragment.landscapeOrganizerController.pickLandscape(
                null,
                TrialIntentCallback(
                    dialog,
                    info,
                    fragment
                )
            )
        }

        private class TrialIntentCallback(
            private val dialog: TrialDialog,
            private val info: LandscapeInfo,
            private val fragment: MainFragment
        ) : ResultCallback() {
            /**
             * No selectedLandscapeId extra means the picker closed without a choice, so the hidden
             * dialog is shown again. With a choice, the trial fields are reset when the counter is
             * zero and the dialog is dismissed. releaseBusy runs on both paths to balance
             * acquireBusy.
             */
            override fun onResult(intent: Intent) {
                val landscapeId = intent.getStringExtra("selectedLandscapeId")
                if (landscapeId == null) {
                    dialog.alertDialog.show()
                } else {
                    if (info.trialDaysCounter == 0) {
                        info.trialTimestamp = 0L
                        info.isRewardedTrial = false
                    }
                    dialog.alertDialog.dismiss()
                }
                fragment.releaseBusy()
            }
        }
    }

    /**
     * Static routes from the dialog callbacks back into the guide instance that is passed in.
     */
    companion object {
        private fun onFixDismissed(guide: LandscapeTrialGuide) {
            guide.fixLandscapeLocation()
        }

        private fun onUnlockedDismissedRetry(guide: LandscapeTrialGuide) {
            guide.showUnlockedDialog()
        }

        private fun onMissingDismissed(guide: LandscapeTrialGuide) {
            guide.fixLandscapeLocation()
        }

        private fun onUnlockedDismissed(guide: LandscapeTrialGuide, di: DialogInterface) {
            if (!guide.disposed) {
                guide.dismiss()
            }
        }

        /**
         * Empty callbacks handed to setOnButton, so button presses get no extra action from this
         * guide.
         */
        private object TrialNoOpCallback : () -> Unit {
            override fun invoke() {
            }
        }

        private object LockedNoOpCallback : () -> Unit {
            override fun invoke() {
            }
        }
    }
}
