/*
 * Forwards the lifecycle of each activity it is registered for to the Host singleton: start,
 * resume, pause and stop reach it, while creation, saved state and destruction are ignored.
 */
package host

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells the host of its activities' lifecycle: started and stopped, resumed and paused.
 */
class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        Host.getInstance().onActivityStarted()
    }

    override fun onActivityResumed(activity: Activity) {
        Host.getInstance().resume()
    }

    override fun onActivityPaused(activity: Activity) {
        Host.getInstance().pause()
    }

    override fun onActivityStopped(activity: Activity) {
        // Passes isFinishing so the host can tell an activity that is closing from one that is
        // merely hidden.
        Host.getInstance().onActivityStopped(activity.isFinishing)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
