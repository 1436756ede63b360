package rs.lib.mp.event

/**
 * Base of every event that an [EventStream] carries; type names what happened.
 */
open class Event(var type: String) : RsEvent() {
    companion object {
        /**
         * The type string of change events such as SubscriptionEvent.
         */
        @JvmStatic
        fun changeType(): String = "change"
    }
}
