package yo.lib.mp.model.landscape

import core.MpRunnable
import core.ThreadHub
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.json.parseJsonObject
import rs.lib.mp.json.toJsonString
import rs.lib.mp.pixi.Point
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
    /**
     * Dispatches a DeltaEvent carrying the LandscapeInfoDelta, at most once per validation.
     */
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
            // Only the manifest flag is set, not all, so listeners can tell a manifest change from
            // a content change.
            requestDelta().manifest = true
        }
    /**
     * Starts nameless, which hasManifest reads as not loaded.
     */
    private var manifestValue = LandscapeManifest()

    /**
     * The manifest is loaded: the empty one a landscape starts with has no name.
     */
    val hasManifest: Boolean
        get() = manifest.name != null

    /**
     * The landscape's folder, in the assets for a native landscape.
     */
    var localPath: String? = null
        set(value) {
            // Changing the path opens no delta, so no listener is told of it.
            checkNotSealed()
            field = value
        }

    /**
     * The user's state of the landscape, kept in the database by LandscapeRepository.
     */
    private var content = Content()

    /**
     * Not yet seen by the user.
     */
    var isNew: Boolean
        get() = content.isNew
        set(value) = change { content.isNew = value }

    /**
     * The user has been told about the landscape being new.
     */
    var isNotified: Boolean
        get() = content.isNotified
        set(value) = change { content.isNotified = value }

    var likeStatus: LikeStatus
        get() = content.likeStatus
        set(value) = change { content.likeStatus = value }

    /**
     * The landscape's files are to be downloaded again.
     */
    var isRedownloadPending: Boolean
        get() = content.isRedownloadPending
        set(value) = change { content.isRedownloadPending = value }

    /**
     * When the landscape was added, ms; null when unknown.
     */
    var timestamp: Long?
        get() = content.timestamp
        set(value) = change { content.timestamp = value }

    var trialDaysCounter: Int
        get() = content.trialDaysCounter
        set(value) = change { content.trialDaysCounter = value }

    /**
     * When the current trial started, ms; 0 when none runs.
     */
    var trialTimestamp: Long
        get() = content.trialTimestamp
        set(value) = change { content.trialTimestamp = value }

    var isRewardedTrial: Boolean
        get() = content.isRewardedTrial
        set(value) = change { content.isRewardedTrial = value }

    /**
     * When the downloaded files of the landscape may be deleted, GMT ms; 0 for never.
     */
    var filesExpirationGmt: Long
        get() = content.filesExpirationGmt
        set(value) = change { content.filesExpirationGmt = value }

    var openCounter: Int
        get() = content.openCounter
        set(value) = change { content.openCounter = value }

    /**
     * What the landscape server says about the landscape; null for a landscape it does not list.
     */
    var serverInfo: ServerLandscapeInfo?
        get() = content.serverInfo
        set(value) = change { content.serverInfo = value }

    /**
     * Values that a landscape's own code keeps.
     */
    var customJson: JsonObject?
        get() = content.customJson
        set(value) = change { content.customJson = value }

    /**
     * The user's settings of the landscape's views, one per view id.
     */
    val views = ArrayList<LandscapeViewInfo>()

    /**
     * Never cleared once set; copy() gives an unsealed info.
     */
    private var isSealed = false

    /**
     * Made on first change, when a thread copy already knows its thread.
     */
    private val validateAction by lazy {
        // Bound to its thread when first made, so threadController must be set before the first
        // change, or validation runs on the main thread.
        ControllerTask(MpRunnable { validate() }, "LandscapeInfo.validate()", threadController ?: ThreadHub.getMainThread())
    }

    /**
     * Sends the pending change now instead of at the end of the frame.
     */
    fun apply() {
        // With nothing pending, nothing is sent and validateAction is not made.
        if (delta == null) return
        // The scheduled run that follows finds delta null and returns.
        validateAction.runNow()
    }

    /**
     * The copy has no delta, no thread and no seal; mainInfo is left unset.
     */
    fun copy(): LandscapeInfo {
        val result = LandscapeInfo(id)
        result.assign(this)
        return result
    }

    /**
     * Makes this info read-only: a sealed copy may be handed to another thread.
     */
    fun seal() {
        // Irreversible; every setter that checks the seal then throws IllegalStateException.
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

    /**
     * A null id matches a view whose id is null.
     */
    fun findViewById(id: String?): LandscapeViewInfo? = views.firstOrNull { it.id == id }

    /**
     * The user's settings of the landscape's first view, or new empty ones when none was set.
     */
    fun getDefaultView(): LandscapeViewInfo = views.firstOrNull() ?: LandscapeViewInfo(this)

    /**
     * The user's view settings for the orientation (1 portrait, 2 landscape); a new default one
     * when none was set.
     */
    fun getOrientationInfo(orientation: Int): OrientationInfo =
        content.orientationInfos[orientation - 1] ?: OrientationInfo()

    /**
     * orientation must be 1 or 2; any other value indexes past the two slots and throws.
     */
    fun setOrientationInfo(orientation: Int, info: OrientationInfo) = change {
        content.orientationInfos[orientation - 1] = info
    }

    /**
     * Marks everything changed, after a value was changed in place, as a mutated [serverInfo].
     */
    fun invalidateAll() = change { }

    private fun assign(info: LandscapeInfo) {
        // The values are set past the setters, so that a copy starts without a delta.
        manifestValue = info.manifest
        // The setter here only checks the seal and opens no delta.
        localPath = info.localPath
        // The mutable parts are copied through their JSON, so that a copy shares nothing.
        val content = info.content.copy()
        content.serverInfo = ServerLandscapeInfo.fromJsonStringOrNull(content.serverInfo?.toJsonString())
        // A fresh array: the copied Content still points to the source's one.
        content.orientationInfos = Array(2) {
            OrientationInfo.fromJsonStringOrNull(content.orientationInfos[it]?.toJsonString())
        }
        this.content = content
        views.clear()
        for (view in info.views) {
            val map = LinkedHashMap<String, JsonElement>()
            view.writeJson(map)
            // Each view is rebuilt through its JSON and bound to this info, not to the source.
            val copy = LandscapeViewInfo(this)
            copy.readJson(JsonObject(map))
            views.add(copy)
        }
    }

    private fun change(block: () -> Unit) {
        checkNotSealed()
        block()
        // Every content setter marks everything changed; only the manifest setter is finer.
        requestDelta().all = true
    }

    /**
     * The first change in a frame makes the delta and schedules one validation; later changes join
     * it.
     */
    private fun requestDelta(): LandscapeInfoDelta {
        var d = delta
        if (d == null) {
            d = LandscapeInfoDelta(this)
            delta = d
            validateAction.schedule()
        }
        return d
    }

    private fun validate() {
        val delta = delta ?: return
        // Cleared before the dispatch, so a listener's own change starts a new delta and a new
        // validation.
        this.delta = null
        onChange.dispatch(DeltaEvent(Event.changeType(), delta))
        // A thread copy sends its own changes back to the main info, but not the ones that came
        // from there.
        if (threadController == null || delta.threadCopy) return
        val copy = copy()
        // Sealed, so the main thread can read the snapshot while this copy keeps changing.
        copy.seal()
        ThreadHub.getMainThread().post(LandscapeInfoThreadCopySyncAction(this, copy))
    }

    private fun checkNotSealed() {
        check(!isSealed) { "LandscapeInfo $id is sealed" }
    }

    /**
     * The user's state only; manifest, localPath and views are kept outside it.
     */
    private data class Content(
        var isNew: Boolean = false,
        var isNotified: Boolean = false,
        var likeStatus: LikeStatus = LikeStatus.NONE,
        var isRedownloadPending: Boolean = false,
        var timestamp: Long? = null,
        var trialDaysCounter: Int = 0,
        var trialTimestamp: Long = 0L,
        var isRewardedTrial: Boolean = false,
        var filesExpirationGmt: Long = 0L,
        var openCounter: Int = 0,
        var serverInfo: ServerLandscapeInfo? = null,
        var customJson: JsonObject? = null,
        var orientationInfos: Array<OrientationInfo?> = arrayOfNulls(2),
    )

    /**
     * status is the stored number; fromInt maps it back.
     */
    enum class LikeStatus(val status: Int) {
        NONE(0),
        LIKE(1),
        DISLIKE(2);

        companion object {
            /**
             * NONE for a value it does not know.
             */
            fun fromInt(status: Int): LikeStatus = entries.firstOrNull { it.status == status } ?: NONE
        }
    }

    /**
     * How the user placed the landscape in one screen orientation: the pivot point of the view,
     * in landscape pixels.
     */
    class OrientationInfo {
        /**
         * A val: the pivot changes in place, through x and y.
         */
        val pivot = Point()

        fun toJsonString(): String = JsonObject(mapOf(
            "pivotX" to JsonPrimitive(pivot.x),
            "pivotY" to JsonPrimitive(pivot.y)
        )).toJsonString()

        companion object {
            /**
             * Null for null text or a root that is not an object; a missing value reads as 0.
             */
            fun fromJsonStringOrNull(text: String?): OrientationInfo? {
                val json = text.parseJsonObject() ?: return null
                val result = OrientationInfo()
                // A NaN read from the JSON also becomes 0.
                result.pivot.x = JsonUtil.getDouble(json, "pivotX").takeIf { !it.isNaN() }?.toFloat() ?: 0f
                result.pivot.y = JsonUtil.getDouble(json, "pivotY").takeIf { !it.isNaN() }?.toFloat() ?: 0f
                return result
            }
        }
    }

    /**
     * Started on the given thread, makes [info] a copy of the main info with the same id (the
     * village landscape when there is none) and finishes when the first snapshot has arrived.
     */
    class ThreadInitTask(private val info: LandscapeInfo, @get:JvmName("getInfoThreadController") val threadController: ThreadController) : Task() {
        override fun doStart() {
            // Set before the post, so the copy's first change validates on its own thread.
            info.threadController = threadController
            ThreadHub.getMainThread().post(LandscapeInfoThreadInitTaskDoStartClosure(this, info))
        }
    }

    companion object {
        /**
         * A landscape that comes with the app, "com.yowindow.village".
         */
        @JvmStatic
        fun isNative(id: String): Boolean = NativeLandscapeIds.isNative(id)

        /**
         * A landscape of the landscape server, known by its link "http://landscape…/l/634".
         */
        @JvmStatic
        fun isRemote(id: String): Boolean = LandscapeServer.isLandscapeUrl(id)

        /**
         * A landscape imported into the app's files, "file://…".
         */
        @JvmStatic
        fun isLocal(id: String): Boolean = id.startsWith("file://")

        /**
         * A landscape read from a content provider, "content://…".
         */
        @JvmStatic
        fun isContentUrl(id: String): Boolean = id.startsWith("content://")
    }
}
