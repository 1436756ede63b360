package platform

import android.app.Activity
import binding.ActivityBinding

/**
 * Makes the platform's services that belong to one activity.
 */
interface ServiceFactory {
    /**
     * Takes the activity whose services the returned binding serves.
     */
    fun getActivityBinding(activity: Activity): ActivityBinding
}
