package binding

import android.app.Activity

/**
 * The platform's services bound to one activity (sign-in, in-app review), which need it to show
 * their screens.
 */
class ActivityBinding(private val activity: Activity)
