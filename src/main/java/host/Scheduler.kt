package host

import core.Log

/**
 * Follows the app between the foreground (an activity started) and the background, for the
 * background work to tell the servers.
 */
class Scheduler {
    /**
     * True until start() first checks the activities.
     */
    var isBackground = true
        private set

    fun start() {
        update()
        // Checked again on every event of ioEvents, whatever it carries.
        Host.getInstance().ioEvents.add { _: Any? -> update() }
    }

    private fun update() {
        isBackground = !Host.getInstance().hasStartedActivities()
        Log.i("Scheduler", "isBackground=$isBackground")
    }
}
