package rs.lib.mp.task

import core.CrashReporter
import core.Log
import core.ThreadHub
import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventStream
import rs.lib.mp.thread.ThreadController

/**
 * A unit of work that starts once and finishes once: done, with an error, or cancelled.
 *
 * A task given a run controller runs doRun() on that controller's thread and finishes on the
 * thread that started it. A task may also hold children (add()): they start with it, or one
 * after another when added as "successive", and it finishes when the last of them has finished;
 * a child's error finishes the parent with that error unless the child was added with
 * ignoreError. Any other task finishes when it calls done() or errorFinish().
 */
open class Task @JvmOverloads constructor(private val runController: ThreadController? = null) {
    @JvmField
    val onFinishSignal = EventStream<TaskEvent>()
    @JvmField
    var onFinishCallback: Callback? = null

    /**
     * [onFinishCallback] as a Kotlin function.
     */
    var onFinishCallbackFun: ((TaskEvent) -> Unit)? = null
        set(value) {
            field = value
            // Replaces onFinishCallback; setting null clears both.
            onFinishCallback = if (value != null) Callback(value) else null
        }
    var name: String? = null
    var error: RsError? = null
        private set
    var isStarted = false
        private set
    var isRunning = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    /**
     * A cancelled task is never a success, even without an error.
     */
    val isSuccess: Boolean
        get() = isFinished && !isCancelled && error == null

    private var isInitialized = false
    private var isCancellable = true
    private var isRunPending = false
    private var isStarting = false
    private lateinit var controller: ThreadController
    private val children = ArrayList<Child>()
    /**
     * Stays true after children are removed, so the task still finishes once none is left.
     */
    private var hadChildren = false

    /**
     * Composite tasks finish after their children even when they have none.
     */
    protected open val finishesWithChildren: Boolean
        get() = hadChildren

    /**
     * How many children may run at once; the others wait until a running one finishes.
     */
    protected open val maxRunningChildren: Int
        get() = Int.MAX_VALUE

    fun start() {
        if (isStarted) {
            Log.warning("Task.start(), already started, task=$this")
            return
        }
        // Finishing always returns here; with no current controller, the main thread is used.
        controller = ThreadHub.currentController() ?: ThreadHub.getMainThread()
        isStarted = true
        isRunning = true
        // Children added in doInit or doStart start after both, so that one finishing at once
        // does not finish this task before the rest are added.
        isStarting = true
        if (!isInitialized) {
            isInitialized = true
            doInit()
        }
        doStart()
        isStarting = false
        // doStart may already have finished or cancelled the task.
        if (!isRunning) return
        val runController = runController
        if (runController != null) {
            // Holds off finishing until doRun's result is back on the starting thread.
            isRunPending = true
            runController.post { runOnController() }
        }
        startChildren()
        finishIfComplete()
    }

    private fun runOnController() {
        var runError: RsError? = null
        try {
            doRun()
        } catch (e: Exception) {
            CrashReporter.report(e)
            // Any exception from doRun becomes the task's error, with its text as the message when
            // it has none.
            runError = RsError("error", e.message ?: e.toString())
        }
        controller.post {
            isRunPending = false
            // A task cancelled or finished in the meantime ignores doRun's outcome.
            if (!isRunning) return@post
            if (runError != null) errorFinish(runError) else finishIfComplete()
        }
    }

    @JvmOverloads
    open fun add(task: Task, ignoreError: Boolean = false, mode: String = PARALLEL) {
        val child = Child(task, ignoreError, mode == SUCCESSIVE)
        children.add(child)
        hadChildren = true
        task.onFinishSignal.add(child.listener)
        // A child added to a running task starts at once when allowed. While start() runs, it
        // waits for start() to start it.
        if (isRunning && !isStarting) startChildren()
    }

    fun removeChild(task: Task) {
        val index = children.indexOfFirst { it.task === task }
        if (index == -1) return
        val child = children.removeAt(index)
        task.onFinishSignal.remove(child.listener)
        // Removing a child that was holding others back may let them start, or may finish this
        // task.
        if (isRunning) {
            startChildren()
            finishIfComplete()
        }
    }

    /**
     * Starts every child that may start now: a successive child waits until all children added
     * before it have finished, and none starts while [maxRunningChildren] are running.
     */
    private fun startChildren() {
        // Iterates over a copy, because a starting child can finish at once and its listeners may
        // add or remove children.
        for (child in ArrayList(children)) {
            // A child that failed at once may already have finished this task.
            if (!isRunning) return
            if (child.task.isStarted) continue
            // Returns rather than continues, so no later child starts either.
            if (children.count { it.task.isRunning } >= maxRunningChildren) return
            if (child.successive) {
                val before = children.subList(0, children.indexOf(child))
                // A blocked successive child also holds back every child added after it, parallel
                // ones too.
                if (before.any { !it.task.isFinished }) return
            }
            child.task.start()
        }
    }

    private fun onChildFinish(child: Child) {
        if (!isRunning) return
        val childError = child.task.error
        if (childError != null && !child.ignoreError) {
            errorFinish(childError)
            return
        }
        startChildren()
        finishIfComplete()
    }

    private fun finishIfComplete() {
        if (!isRunning || isRunPending) return
        // A task with neither a run step nor children finishes only through done(), errorFinish()
        // or cancel().
        if (runController == null && !finishesWithChildren) return
        // An empty child list counts as all finished.
        if (children.all { it.task.isFinished }) done()
    }

    fun done() {
        finish()
    }

    fun errorFinish(e: RsError) {
        // Set before finish, so finish listeners see the error.
        error = e
        finish()
    }

    /**
     * errorFinish() from any thread: it runs on the thread that started the task, unless the task
     * has finished by then.
     */
    fun errorFinishThreadSafe(e: RsError) {
        // Needs start() first, because controller is set only there.
        controller.post { if (!isFinished) errorFinish(e) }
    }

    fun cancel() {
        if (!isCancellable || isFinished) return
        isCancelled = true
        // Before start, cancel only marks the task and does not finish it.
        if (!isStarted) return
        // doCancel runs while the task still counts as running.
        doCancel()
        finish()
    }

    /**
     * The controller of the thread that started the task, where it finishes.
     */
    fun getThreadController(): ThreadController = controller

    fun setCancellable(value: Boolean) {
        isCancellable = value
    }

    /**
     * Calls [callback] with this task once it has finished, at once if it already has.
     */
    fun runWhenFinished(callback: (Task) -> Unit) {
        if (isFinished) {
            // Already finished: the callback runs at once on the caller's thread.
            callback(this)
            return
        }
        onFinishSignal.addOnce { callback(this) }
    }

    private fun finish() {
        // Only the first finish sends the finish event.
        if (isFinished) return
        isRunning = false
        isFinished = true
        // Children still running are stopped and no longer reported to this task.
        for (child in children) {
            child.task.onFinishSignal.remove(child.listener)
            if (child.task.isRunning) child.task.cancel()
        }
        val event = TaskEvent(this)
        // doFinish runs first, then onFinishCallback, then the signal's listeners.
        doFinish(event)
        onFinishCallback?.onFinish(event)
        onFinishSignal.dispatch(event)
    }

    /**
     * Called once, before the first start; children are usually added here.
     */
    protected open fun doInit() {
    }

    protected open fun doStart() {
    }

    /**
     * Runs on the run controller's thread.
     */
    protected open fun doRun() {
    }

    protected open fun doFinish(e: TaskEvent) {
    }

    protected open fun doCancel() {
    }

    override fun toString(): String = "${name ?: javaClass.name}, running=$isRunning, error=$error"

    private inner class Child(val task: Task, val ignoreError: Boolean, val successive: Boolean) {
        /**
         * One listener per child, so removeChild and finish can detach exactly that one.
         */
        val listener = EventListener<TaskEvent> { onChildFinish(this) }
    }

    fun interface Callback {
        fun onFinish(event: TaskEvent)
    }

    companion object {
        const val PARALLEL = "parallel"
        const val SUCCESSIVE = "successive"
    }
}
