package app.location

import rs.lib.mp.task.Task

/**
 * Gets one fix; [location] holds it once the task finishes with success.
 */
abstract class LocationTask : Task() {
    /**
     * Null until the task succeeds; only the task itself sets it.
     */
    var location: LocationFix? = null
        protected set
}
