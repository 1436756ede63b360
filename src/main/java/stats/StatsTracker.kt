package stats

import core.Analytics
import host.Host

/**
 * Reports each return of the app to the foreground to analytics ("app_foreground").
 */
class StatsTracker {
    init {
        // Runs on every Host io event. It logs only once an activity has started.
        Host.getInstance().ioEvents.add { _: Any? ->
            if (Host.getInstance().hasStartedActivities()) Analytics.logEvent("app_foreground", null)
        }
    }
}
