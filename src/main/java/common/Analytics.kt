package common

/**
 * An analytics service that core.Analytics hands events and user properties to.
 */
interface Analytics {
    /**
     * params is null for an event without parameters; its values are never null.
     */
    fun logEvent(name: String, params: Map<String, String>?)

    fun setUserProperty(key: String, value: String)
}
