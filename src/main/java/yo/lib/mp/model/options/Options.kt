package yo.lib.mp.model.options

import core.MpRunnable
import core.Log
import core.ThreadHub
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import options.NotificationOptions
import options.WallpaperOptions
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.WorkerTask
import rs.lib.mp.thread.ControllerTask
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

/**
 * The root of the options tree. [loadTask] reads the stored JSON into the nodes; after that a
 * node's change is written back to the options table once per frame of the main thread, or at
 * once by [apply]. Each write runs as a task on the worker thread, announced by
 * [onSaveTaskLaunch].
 */
open class Options {
    @JvmField
    val onChange = EventStream<Event>()
    @JvmField
    val onSaveTaskLaunch = EventStream<TaskEvent>()
    @JvmField
    var loadTask: Task = LoadTask()

    /**
     * This order is the key order of the stored JSON object and the order in which nodes are read.
     */
    private val nodes = listOf<OptionsNode>(GeneralOptions, DebugOptions, EggHuntOptions, GameOptions, SoundOptions, NotificationOptions, WallpaperOptions)
    /**
     * True while stored values are read into the nodes, so those assignments do not schedule a
     * write-back.
     */
    private var isReading = false
    /**
     * True from the first change until the write, so the changes of one frame share a single save.
     */
    private var isInvalid = false

    private val validateAction by lazy {
        ControllerTask(MpRunnable { validate() }, "Options.validate()", ThreadHub.getMainThread())
    }

    init {
        for (node in nodes) {
            node.options = this
        }
    }

    /**
     * Called by a node that has changed; the write waits for the end of the frame.
     */
    fun invalidate() {
        // Changes made while loading are not written back, and a second change in the same frame
        // adds nothing.
        if (isReading || isInvalid) return
        isInvalid = true
        validateAction.schedule()
    }

    /**
     * Writes the pending change now instead of at the end of the frame.
     */
    fun apply() {
        if (!isInvalid) return
        // The scheduled run that may still follow finds isInvalid cleared and does nothing.
        validateAction.runNow()
    }

    private fun validate() {
        if (!isInvalid) return
        // Cleared before writing, so a change made by an onChange listener schedules a new save
        // instead of being lost.
        isInvalid = false
        val map = LinkedHashMap<String, JsonElement>()
        for (node in nodes) {
            node.writeJson(map)
        }
        // The text is built here on the main thread, so the worker saves a snapshot and never
        // reads the live nodes.
        val task = SaveTask(JsonUtil.stringify(JsonObject(map)))
        // Dispatched before start, so listeners get the task before it can finish.
        onSaveTaskLaunch.dispatch(TaskEvent(task))
        task.start()
        onChange.dispatch(Event(Event.changeType()))
    }

    private fun readJson(json: JsonObject?) {
        isReading = true
        try {
            for (node in nodes) {
                node.readJson(json)
            }
        } finally {
            isReading = false
        }
    }

    /**
     * Reads the options text on the worker thread and the nodes from it on the main thread.
     */
    private inner class LoadTask : WorkerTask(ThreadHub.workerThread()) {
        private var text: String? = null

        override fun doRun() {
            text = MpOptionsDatabaseAccess.db.optionsQueries.get(KEY).executeAsOneOrNull()?.text
        }

        override fun doFinish(e: TaskEvent) {
            // A failed read leaves every node at its initial values.
            if (!isSuccess) return
            val json = try {
                JsonUtil.parseObject(text)
            } catch (ex: Exception) {
                Log.error("Options, stored text is not JSON: $ex")
                // Unreadable text is read as null, so each node falls back to its defaults.
                null
            }
            // Each node gets the whole object and picks out its own entry by name.
            readJson(json)
        }
    }

    private class SaveTask(private val text: String) : WorkerTask(ThreadHub.workerThread()) {
        override fun doRun() {
            // The whole tree is written as the one row under KEY.
            MpOptionsDatabaseAccess.db.optionsQueries.put(KEY, text)
        }
    }

    companion object {
        /**
         * The options table row that holds the whole tree.
         */
        const val KEY = "options"
    }
}
