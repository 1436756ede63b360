/*
 * Stand-in for the store billing client's connection (Google Play Billing), which cannot run
 * without a store. start() connects to nothing; what the store answers comes from BillingModel.
 */
package billing

import java.util.concurrent.Executor

class BillingHelper(private val executor: Executor) {
    /**
     * The licence as the store reports it.
     */
    val licenseState = LicenseState()

    fun start() {
    }

    /**
     * What BillingModel answers. isUnlockedForPeople can be turned off here, and stays off; it is
     * on only while the store says so.
     */
    class LicenseState {
        private var lockedForPeople = false

        var isUnlockedForPeople: Boolean
            get() = !lockedForPeople && BillingModel.STORE.isUnlockedForPeople()
            set(value) {
                lockedForPeople = !value
            }

        val isUnlimitedSubscribed: Boolean
            get() = BillingModel.STORE.isUnlimitedSubscribed()
    }
}
