package core

/**
 * The app's analytics events and user properties. Each event goes to the log, and to the
 * analytics service once the start has set one.
 */
object Analytics {
    private var service: common.Analytics? = null

    @JvmStatic
    fun setService(service: common.Analytics) {
        this.service = service
    }

    /**
     * A null value in [params] is sent as an empty one.
     */
    @JvmStatic
    fun logEvent(name: String, params: Map<String, String?>?) {
        Log.i("Analytics", if (params == null) name else "$name $params")
        // Without a service the event is only logged; null values are sent as empty strings.
        service?.logEvent(name, params?.mapValues { it.value ?: "" })
    }

    @JvmStatic
    fun setUserProperty(key: String, value: String) {
        // Not logged, and dropped while no service is set.
        service?.setUserProperty(key, value)
    }
}
