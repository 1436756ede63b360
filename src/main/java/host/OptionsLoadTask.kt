package host

import rs.lib.mp.task.CompositeTask
import yo.lib.mp.model.options.Options

/**
 * The host's load of the options: the options' own load from the database, which it replaces
 * as their loadTask.
 */
class OptionsLoadTask(options: Options) : CompositeTask() {
    /**
     * Read at construction, so the load kept is the options' loadTask as it was then.
     */
    private val storedLoad = options.loadTask

    override fun doInit() {
        add(storedLoad)
    }
}
