package yo.lib.mp.model

import rs.lib.mp.event.EventStream
import rs.lib.mp.event.SubscriptionEvent

/**
 * What the licence rules ask of the store's billing: whether the unlimited subscription is held,
 * whether the app is unlocked for people who cannot pay, and when subscriptions change.
 */
interface IBillingModel {
    val onSubscriptionChange: EventStream<SubscriptionEvent>

    fun isUnlimitedSubscribed(): Boolean

    fun isUnlockedForPeople(): Boolean
}
