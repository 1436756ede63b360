package common

/**
 * core.Analytics under the name the host uses, where Analytics names the service.
 */
object AnalyticsLogger {
    @JvmStatic
    fun setService(service: Analytics) = core.Analytics.setService(service)

    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>?) = core.Analytics.logEvent(name, params)

    @JvmStatic
    fun setUserProperty(key: String, value: String) = core.Analytics.setUserProperty(key, value)
}
