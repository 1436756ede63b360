/*
 * Keeps a registry of LandscapeInfo objects keyed by landscape id and gathers their changes into
 * one LandscapeInfoCollectionDelta per validation pass. put stores an info and attaches a
 * listener. Once initComplete has run, each put and each info change adds an entry through
 * requestDelta, which creates the batch and schedules validate on the main thread. validate calls
 * apply on every stored info, then passes the batch to onChange listeners. Before initialization,
 * get and put skip the thread check and record nothing.
 */
package yo.lib.mp.model.landscape

import core.MpRunnable
import core.DebugFlags
import core.Log
import core.ThreadHub
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventStream
import rs.lib.mp.thread.ControllerTask

import java.util.HashMap

object LandscapeInfoCollection {
    var onChange = EventStream<Event>()
    private val infoMap = HashMap<String, LandscapeInfo>()
    /**
     * Runs validate() on the controller thread; requestDelta() schedules it whenever a new delta
     * batch starts.
     */
    private val validateAction = ControllerTask(MpRunnable { validate() }, "LandscapeInfoCollection.validate()", ThreadHub.getMainThread())
    /**
     * Receives each stored info's DeltaEvent and files its LandscapeInfoDelta under the info's id
     * in the pending batch.
     */
    private val onInfoChange = object: EventListener<Event> {
        override fun onEvent(e: Event?) {
            val infoDelta = (e as DeltaEvent).delta as LandscapeInfoDelta
            val id = checkNotNull(infoDelta.info.id)
            // The id is checked for null even before initialization, but changes are only recorded
            // after it.
            if (!isInitialized) return

            assertMainThread()
            requestDelta().put(id, infoDelta)
        }
    }

    /**
     * Pending batch; null means nothing has changed since the last dispatch.
     */
    private var delta: LandscapeInfoCollectionDelta? = null

    private var debugInfoMapIterating = false
    var isInitialized = false

    @JvmStatic
    fun apply() {
        assertMainThread()
        validateAction.runNow()
    }

    private fun applyInvalidInfos() {
        assertMainThread()
        val it = infoMap.keys.iterator()
        while (it.hasNext()) {
            val info = infoMap[it.next()]
            checkNotNull(info).apply()
        }
        debugInfoMapIterating = false
    }

    private fun assertMainThread() {
        ThreadHub.getMainThread().checkThread()
    }

    @JvmStatic
    fun contains(info: LandscapeInfo): Boolean {
        assertMainThread()
        return infoMap[info.id] != null
    }

    @JvmStatic
    operator fun get(landscapeId: String): LandscapeInfo? {
        if (isInitialized) assertMainThread()
        return infoMap[landscapeId]
    }

    @JvmStatic
    fun put(info: LandscapeInfo?) {
        if (isInitialized) assertMainThread()
        if (info == null) {
            Log.i("LandscapeInfoCollection.put(), info missing")
            return
        }

        val landscapeId = info.id
        checkNotNull(landscapeId)
        if (landscapeId == "") error("landscapeId can't be null")
        if (landscapeId == "#temp") error("Check failed.")
        // Only debug builds reject a duplicate id; otherwise the new info replaces the stored one.
        if (DebugFlags.enabled && infoMap.containsKey(landscapeId)) throw RuntimeException("Info collection already has item for $landscapeId")
        if (debugInfoMapIterating) error("Info map iterating")
        infoMap[landscapeId] = info

        // The listener is attached on the controller thread
        ThreadHub.getMainThread().post { info.onChange.add(onInfoChange) }
        if (isInitialized) {
            requestDelta().put(landscapeId, LandscapeInfoDelta(info))
        }
    }

    @JvmStatic
    fun remove(landscapeId: String) {
        assertMainThread()
        if (debugInfoMapIterating) error("Info map iterating")
        val info = checkNotNull(infoMap.remove(landscapeId))
        info.onChange.remove(onInfoChange)
    }

    private fun validate() {
        assertMainThread()
        // Returns early if the task is not idle.
        if (!validateAction.isIdle()) return
        applyInvalidInfos()

        val delta = this.delta ?: return
        // Cleared before dispatch, so a listener that changes an info starts a new batch and
        // schedules another validation instead of adding to the batch being delivered.
        this.delta = null
        val event = DeltaEvent(Event.changeType(), delta)
        onChange.dispatch(event)
    }

    fun has(landscapeId: String?): Boolean {
        assertMainThread()
        if(landscapeId == null) {
            throw RuntimeException("landscapeId can't be null")
        }
        return infoMap.containsKey(landscapeId)
    }

    fun initComplete() {
        if (isInitialized) error("already initialized")
        isInitialized = true
        // Any batch created before initialization is dropped, so the first dispatched batch holds
        // only later changes.
        delta = null
    }


    /**
     * Two puts after initialization share one batch: the first creates it and schedules
     * validation, and the second finds it and only appends.
     */
    fun requestDelta(): LandscapeInfoCollectionDelta {
        assertMainThread()
        var d = delta
        if (d == null) {
            d = LandscapeInfoCollectionDelta()
            validateAction.schedule()
            delta = d
        }
        return d
    }
}
