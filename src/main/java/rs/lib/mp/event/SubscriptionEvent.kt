package rs.lib.mp.event

/**
 * A change of the user's store subscriptions.
 */
class SubscriptionEvent : Event(Event.changeType())
