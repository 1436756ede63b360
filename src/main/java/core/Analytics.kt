package core

/**
 * The app's analytics events and user properties. Each event goes to the log, and to the
 * analytics service once the start has set one.
 */
object Analytics {
    /**
     * The same object, under the name some callers use.
     */
    @JvmStatic
    val instance: Analytics
        get() = this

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
        service?.logEvent(name, params?.mapValues { it.value ?: "" })
    }

    /**
     * The same as [logEvent], under the name some callers use.
     */
    @JvmStatic
    fun send(name: String, params: Map<String, String?>?) = logEvent(name, params)

    /**
     * The same object, for callers that track events.
     */
    val tracker: Analytics
        get() = this

    fun track(name: String, params: Map<String, String>?) = logEvent(name, params)

    @JvmStatic
    fun setUserProperty(key: String, value: String) {
        service?.setUserProperty(key, value)
    }
}
