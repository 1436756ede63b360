/*
 * Stand-in for the store's billing service (Google Play Billing and the other stores' SDKs), which
 * cannot run without a store. It answers unpaid: nothing subscribed, nothing unlocked, no
 * introductory subscription tried. Only a test's own call to setForTest changes that.
 */
package billing

import rs.lib.mp.event.EventStream
import rs.lib.mp.event.SubscriptionEvent
import yo.lib.mp.model.IBillingModel

class BillingModel : IBillingModel {
    override val onSubscriptionChange = EventStream<SubscriptionEvent>()

    private var unlimitedSubscribed = false
    private var unlockedForPeople = false

    val hasUserTriedIntroductorySubscription: Boolean
        get() = false

    override fun isUnlimitedSubscribed(): Boolean = unlimitedSubscribed

    override fun isUnlockedForPeople(): Boolean = unlockedForPeople

    /**
     * For tests only: sets what the store answers and signals a subscription change, as the store
     * does after a purchase.
     */
    fun setForTest(unlimitedSubscribed: Boolean, unlockedForPeople: Boolean) {
        this.unlimitedSubscribed = unlimitedSubscribed
        this.unlockedForPeople = unlockedForPeople
        onSubscriptionChange.dispatch(SubscriptionEvent())
    }

    companion object {
        /**
         * The billing model of the store the app was installed from.
         */
        @JvmField
        val STORE = BillingModel()

        val instance: BillingModel
            get() = STORE
    }
}
