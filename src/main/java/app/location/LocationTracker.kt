/*
 * Base for a location source whose subclasses build tasks and supply the platform hooks for
 * preparing, monitoring and accuracy. A task made by createTaskWithCallback gets a listener that,
 * when the task finishes, passes the task's location to updateLocation, which stores it as
 * lastLocation and dispatches it on locationEvents. High-accuracy requests are counted, and
 * updateAccuracy runs only when the count moves between 0 and 1. startMonitoring and
 * stopMonitoring must alternate, because calling either twice in a row throws.
 */
package app.location

import rs.lib.mp.RsError
import rs.lib.mp.event.EventStream
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

abstract class LocationTracker {
    companion object {
        @JvmField
        var testMode = false
        @JvmField
        var debugEnabled: Boolean = false
    }

    val locationEvents = EventStream<LocationFix>()
    val errorEvents = EventStream<RsError>()

    var isAvailable: Boolean = false

    var lastLocation: LocationFix? = null
        private set
    var isMonitoring: Boolean = false
        private set
    private var started: Boolean = false

    /**
     * Counts outstanding requestHighAccuracy calls, and each one must be matched by one
     * releaseHighAccuracy.
     */
    private var highAccuracyRequestCount = 0

    fun createTaskWithCallback(): LocationTask {
        val task = createTask()
        task.onFinishCallback = LocationTaskListener(task, this)
        return task
    }

    fun start() {
        started = true

        prepare()

        // If monitoring was on, start turns it off, so callers must call startMonitoring again
        // afterwards.
        if (isMonitoring) {
            stopMonitoring()
        }
    }

    protected abstract fun createTask(): LocationTask
    protected abstract fun prepare()

    protected abstract fun updateAccuracy()
    protected abstract fun onStartMonitoring()
    protected abstract fun onStopMonitoring()

    protected val isHighAccuracyRequested: Boolean get() {
        return this.highAccuracyRequestCount > 0
    }

    protected fun updateLocation(location: LocationFix) {
        lastLocation = location
        locationEvents.dispatch(location)
    }

    protected fun reportError(error: RsError?) {
        errorEvents.dispatch(error)
    }

    fun releaseHighAccuracy() {
        // Throws when releases outnumber requests, for example on a second release after a single
        // request.
        if (highAccuracyRequestCount == 0) error("highAccuracyRequestCount is 0")
        highAccuracyRequestCount--
        if (highAccuracyRequestCount == 0) {
            updateAccuracy()
        }
    }

    fun requestHighAccuracy() {
        highAccuracyRequestCount++
        if (highAccuracyRequestCount == 1) {
            updateAccuracy()
        }
    }

    fun startMonitoring() {
        if (isMonitoring) error("already monitoring")
        isMonitoring = true
        onStartMonitoring()
    }

    fun stopMonitoring() {
        if (!isMonitoring) error("monitoring is already stopped")
        isMonitoring = false
        onStopMonitoring()
    }

    class LocationTaskListener internal constructor(private val task: LocationTask, private val tracker: LocationTracker) :
        Task.Callback {
        override fun onFinish(event: TaskEvent) {
            val location = task.location
            // A task that finishes without a location dispatches nothing and leaves lastLocation
            // unchanged.
            if (location != null) {
                tracker.updateLocation(location)
            }
        }

    }
}
