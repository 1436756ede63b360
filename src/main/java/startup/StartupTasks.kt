package startup

import rs.lib.mp.task.Task

/**
 * Tasks that the app's start hands to the model's load.
 */
object StartupTasks {
    /**
     * An installer's task that the model's load waits on, its error ignored; null when there is none.
     */
    @JvmStatic
    var installerTask: Task? = null
}
