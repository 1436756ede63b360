/*
 * Puts the app in the free edition with test store flags and a remote config that turns on only
 * "payment_is_back_ru". It then checks that the main screen's guide request shows the reminder as
 * an AlertDialog with 7 days left. Once shown, the reminder is no longer due, and a second request
 * opens no new dialog.
 */
package j8

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.guide.GuideRequest
import billing.BillingModel
import core.RemoteSettings
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig

/**
 * The reminder that payment is back, in the free edition unlocked for people: it shows the days
 * left, 7 at first, and is not due again inside its interval.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class PaymentBackSoonRuGuideTest : GuideTestBase() {
    /**
     * Resets the store flags after each test, because setForTest changes state shared with later
     * tests.
     */
    @After
    fun storeUnpaid() = BillingModel.STORE.setForTest(false, false)

    @Test
    fun showsDaysLeftOncePerInterval() {
        startScreen()
        freeEdition()
        BillingModel.STORE.setForTest(false, true)
        // Every setting comes from the defaults, except getBoolean, which is true only for the
        // "payment_is_back_ru" key.
        YoModel.remoteConfig = YoRemoteConfig(object : RemoteSettings by RemoteSettings.Default() {
            override fun getBoolean(key: String): Boolean = key == "payment_is_back_ru"
        })
        assertTrue(PaymentBackSoonRuGuide.shouldShowReminder())

        win.start(GuideRequest(win))
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Осталось дней: 7"))

        // Showing the dialog starts the interval, so the reminder is no longer due right after it.
        assertFalse(PaymentBackSoonRuGuide.shouldShowReminder())
        dialog.dismiss()
        idle()
        win.start(GuideRequest(win))
        idle()
        // The latest dialog is still the same object, so the second request opened none.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }
}
