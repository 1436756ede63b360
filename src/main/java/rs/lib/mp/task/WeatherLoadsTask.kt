package rs.lib.mp.task

/**
 * A batch of weather loads, of which at most [maxLoads] run at once; loads added while it runs
 * join it. A load that fails does not end the others: its own task keeps the error, and the
 * batch finishes when every load has.
 */
class WeatherLoadsTask(private val maxLoads: Int) : CompositeTask() {
    override val maxRunningChildren: Int
        get() = maxLoads

    override fun add(task: Task, ignoreError: Boolean, mode: String) {
        // ignoreError is always forced to true, so one failed load never ends the batch.
        super.add(task, true, mode)
    }
}
