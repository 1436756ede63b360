/*
 * Tests the license manager. It checks whether a free edition counts as unlimited as the store's
 * billing state changes, how the trial window is counted in days, and how the discount sale
 * feature id is built from remote config.
 */
package yo.lib.mp.model

import billing.BillingModel
import core.RemoteSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestSystem
import time.TimeUtil

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {
    private val dayMs = 24 * 60 * 60 * 1000L

    /**
     * The edition and remote config are global on YoModel; restoring them keeps the FREE edition
     * and the discount config out of later tests in the same JVM.
     */
    @After
    fun restore() {
        YoModel.edition = Edition.UNLIMITED
        YoModel.remoteConfig = YoRemoteConfig(RemoteSettings.Default())
    }

    @Test
    fun unpaidFreeEditionIsNotUnlimitedAndChangesFireOnce() {
        TestSystem.loadModel()
        YoModel.edition = Edition.FREE
        val manager = LicenseManager()
        manager.billingModel = BillingModel.STORE
        var changes = 0
        // Counts onChange events, so the test can check that only real changes fire.
        manager.onChange.add { changes++ }
        manager.start()
        assertFalse(manager.isUnlimited)
        assertEquals(0, changes)
        BillingModel.STORE.setForTest(unlimitedSubscribed = true, unlockedForPeople = false)
        // The same state is set twice, and the count below stays at 1, so an unchanged state sends
        // no event.
        BillingModel.STORE.setForTest(unlimitedSubscribed = true, unlockedForPeople = false)
        assertTrue(manager.isUnlimited)
        assertEquals(1, changes)
        BillingModel.STORE.setForTest(unlimitedSubscribed = false, unlockedForPeople = false)
        assertFalse(manager.isUnlimited)
    }

    @Test
    fun trialLastsEightDaysCountingTheStartDay() {
        TestSystem.start()
        val manager = LicenseManager()
        assertFalse(manager.isTrial())
        manager.resetTrialStart()
        assertTrue(manager.isTrial())
        // Seven days after the start is still inside the trial and eight days is not, so the start
        // day and seven more make eight days.
        manager.trialStartGmt = TimeUtil.now() - 7 * dayMs
        assertTrue(manager.isTrial())
        manager.trialStartGmt = TimeUtil.now() - 8 * dayMs
        assertFalse(manager.isTrial())
        manager.resetTrialStart()
        // Discarding ends a trial that was just reset.
        manager.discardTrial()
        assertFalse(manager.isTrial())
    }

    @Test
    fun saleFeatureIdCarriesYearAndMonth() {
        TestSystem.start()
        val manager = LicenseManager()
        assertNull(manager.discountSaleFeatureId)
        // Only "discount_percent" gives a nonzero value, 30; with it the feature id appears, where
        // before it was null.
        YoModel.remoteConfig = YoRemoteConfig(object : RemoteSettings {
            override fun getBoolean(key: String) = false
            override fun getLong(key: String) = if (key == "discount_percent") 30L else 0L
            override fun getString(key: String): String? = null
        })
        val now = TimeUtil.now()
        assertEquals("discountSale_${TimeUtil.yearOf(now)}/${TimeUtil.monthOf(now)}", manager.discountSaleFeatureId)
    }
}
