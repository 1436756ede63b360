package common

/**
 * Categories of analytics events.
 */
object AnalyticsCategory {
    /**
     * A user's action, such as a button tap.
     */
    const val CATEGORY_ACTION = "action"
}
