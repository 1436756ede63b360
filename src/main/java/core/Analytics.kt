package core

/**
 * The app's analytics events. No analytics service is joined in this build, so an event goes to
 * the log only.
 */
object Analytics {
    /**
     * The same object, under the name some callers use.
     */
    @JvmStatic
    val instance: Analytics
        get() = this

    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>?) = send(name, params)

    @JvmStatic
    fun send(name: String, params: Map<String, String>?) {
        Log.i("Analytics", if (params == null) name else "$name $params")
    }
}
