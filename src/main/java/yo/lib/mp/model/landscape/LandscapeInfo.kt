package yo.lib.mp.model.landscape

import core.Action
import core.ThreadHub
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ControllerTask
import rs.lib.mp.thread.ThreadController

/**
 * What the app knows about one landscape. The main info lives in [LandscapeInfoCollection] on the
 * main thread; a thread that shows the landscape keeps its own copy, set up by [ThreadInitTask],
 * and the two send each other sealed snapshots of their changes.
 *
 * Changes gather in [delta] and are sent by [onChange] once per frame of the info's thread, or at
 * once by [apply].
 */
class LandscapeInfo(val id: String) {
    val onChange = EventStream<Event>()

    /**
     * The pending change, null when nothing changed since the last dispatch.
     */
    var delta: LandscapeInfoDelta? = null
        private set

    /**
     * The main info a thread copy keeps in step with; set by [ThreadInitTask].
     */
    lateinit var mainInfo: LandscapeInfo

    /**
     * The thread a thread copy lives on; null for the main info.
     */
    var threadController: ThreadController? = null
        private set

    /**
     * Added to [mainInfo].onChange, sends the main info's changes to this copy.
     */
    val onMainInfoChange = LandscapeInfoOnMainInfoChangeClosure(this)

    var manifest: LandscapeManifest
        get() = manifestValue
        set(value) {
            checkNotSealed()
            manifestValue = value
            requestDelta().manifest = true
        }
    private var manifestValue = LandscapeManifest()

    /**
     * The landscape's folder, in the assets for a native landscape.
     */
    var localPath: String? = null
        set(value) {
            checkNotSealed()
            field = value
        }

    private var isSealed = false

    /**
     * Made on first change, when a thread copy already knows its thread.
     */
    private val validateAction by lazy {
        ControllerTask(Action { validate() }, "LandscapeInfo.validate()", threadController ?: ThreadHub.getMainThread())
    }

    /**
     * Sends the pending change now instead of at the end of the frame.
     */
    fun apply() {
        if (delta == null) return
        validateAction.runNow()
    }

    fun copy(): LandscapeInfo {
        val result = LandscapeInfo(id)
        result.assign(this)
        return result
    }

    /**
     * Makes this info read-only: a sealed copy may be handed to another thread.
     */
    fun seal() {
        isSealed = true
    }

    /**
     * Takes every value of the given info; the change counts as a change of all of them.
     */
    fun setContent(info: LandscapeInfo) {
        checkNotSealed()
        assign(info)
        requestDelta().all = true
    }

    private fun assign(info: LandscapeInfo) {
        // The values are set past the setters, so that a copy starts without a delta.
        manifestValue = info.manifest
        localPath = info.localPath
    }

    private fun requestDelta(): LandscapeInfoDelta {
        var d = delta
        if (d == null) {
            d = LandscapeInfoDelta(this)
            delta = d
            validateAction.cancel()
        }
        return d
    }

    private fun validate() {
        val delta = delta ?: return
        this.delta = null
        onChange.dispatch(DeltaEvent(Event.changeType(), delta))
        // A thread copy sends its own changes back to the main info, but not the ones that came
        // from there.
        if (threadController == null || delta.threadCopy) return
        val copy = copy()
        copy.seal()
        ThreadHub.getMainThread().post(LandscapeInfoValidateRunClosure1x2(this, copy))
    }

    private fun checkNotSealed() {
        check(!isSealed) { "LandscapeInfo $id is sealed" }
    }

    /**
     * Started on the given thread, makes [info] a copy of the main info with the same id (the
     * village landscape when there is none) and finishes when the first snapshot has arrived.
     */
    class ThreadInitTask(private val info: LandscapeInfo, val threadController: ThreadController) : Task() {
        override fun doStart() {
            info.threadController = threadController
            ThreadHub.getMainThread().post(LandscapeInfoThreadInitTaskDoStartClosure(this, info))
        }
    }
}
