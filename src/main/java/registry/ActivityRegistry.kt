package registry

import android.app.Activity

/**
 * The app's own activities that the start names, for code that cannot name them itself.
 */
object ActivityRegistry {
    /**
     * Keeps the order of registration and holds each class once.
     */
    private val classes = LinkedHashSet<Class<out Activity>>()

    @JvmStatic
    fun register(activityClass: Class<out Activity>) {
        classes.add(activityClass)
    }
}
