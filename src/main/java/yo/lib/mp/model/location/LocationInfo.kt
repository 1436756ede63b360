package yo.lib.mp.model.location

import geo.EarthPosition
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.thread.ThreadController
import time.TimeUtil

/**
 * A location the app knows: what the server said of it, and the landscape the user chose for it
 * ("#global" when the location takes the shared choice). Stored as JSON in the locationInfo table;
 * apply() writes a changed info through LocationInfoCollection.
 */
class LocationInfo(serverInfo: ServerLocationInfo?) {
    /**
     * Null until it is given or read. While it is null, serverInfo and id throw
     * IllegalStateException.
     */
    private var myServerInfo: ServerLocationInfo? = serverInfo

    /**
     * The thread allowed to use this info; null while it is not yet handed to one.
     */
    var threadController: ThreadController? = null

    /**
     * The JVM name keeps this getter from clashing with the explicit getServerInfo() below; Java
     * callers use serverInfo().
     */
    @get:JvmName("serverInfo")
    val serverInfo: ServerLocationInfo
        get() = checkNotNull(myServerInfo) { "serverInfo missing" }

    var landscape: String? = null
        set(value) {
            // The same value again does not mark the info changed, so apply() writes nothing.
            if (field == value) return
            field = value
            isChanged = true
        }

    /**
     * Set by every change since the last write.
     */
    var isChanged = false
        private set

    val id: String
        get() = checkNotNull(serverInfo.id) { "id missing" }

    val name: String?
        get() = serverInfo.name

    val earthPosition: EarthPosition
        get() = serverInfo.earthPosition

    val timeZone: Float
        get() = serverInfo.timeZone

    val countryId: String?
        get() = serverInfo.countryId

    val isUsa: Boolean
        get() = serverInfo.isUsa

    fun isRussia(): Boolean = serverInfo.isRussia

    /**
     * The place's name as titles show it, its id when it has none.
     */
    fun formatTitle(): String = name ?: id

    fun isCis(): Boolean = serverInfo.isCis

    fun getServerInfo(): ServerLocationInfo = serverInfo

    /**
     * True when [date], a local time as [TimeUtil.localDate] gives it, falls on a day that the
     * place lists as its notable date [id].
     */
    fun isNotableDate(date: Long, id: Int): Boolean =
        serverInfo.notableDates[id]?.contains(TimeUtil.formatMonthDay(date)) == true

    fun findLandscapeId(): String = landscape ?: "#global"

    /**
     * Reads {"landscape": ..., "server": {...}}; false when the server part or its id is missing.
     */
    fun readJson(json: JsonObject?): Boolean {
        val server = JsonUtil.getElement(json, "server") as? JsonObject ?: return false
        val info = ServerLocationInfo(server)
        // Without an id the answer is refused, and the info keeps its earlier data.
        if (info.id == null) return false
        myServerInfo = info
        // A missing key clears the chosen landscape. The setter marks the info changed.
        landscape = JsonUtil.getString(json, "landscape")
        return true
    }

    fun writeJson(): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        // A null landscape is left out; it reads back as null, which findLandscapeId turns into
        // "#global".
        landscape?.let { map["landscape"] = JsonPrimitive(it) }
        map["server"] = serverInfo.toJson()
        return JsonObject(map)
    }

    fun toJsonString(): String = JsonUtil.stringify(writeJson())

    fun copy(): LocationInfo {
        // The copy goes through JSON, so it gets its own server info object. It starts unchanged
        // even when this info has pending changes.
        val info = parseJsonString(toJsonString())
        info.threadController = threadController
        return info
    }

    /**
     * Writes the info to the database if it changed, checking that it is used on its own thread.
     */
    fun apply() {
        // The thread check runs even when nothing changed.
        threadController?.checkThread()
        if (!isChanged) return
        isChanged = false
        LocationInfoCollection.write(this)
    }

    internal fun markChanged() {
        isChanged = true
    }

    /**
     * Reads myServerInfo directly, so it never throws for an info without server data.
     */
    override fun toString(): String = "LocationInfo(id=${myServerInfo?.id}, name=${myServerInfo?.name})"

    companion object {
        @JvmStatic
        fun parseJsonString(text: String): LocationInfo {
            val info = LocationInfo(null)
            if (!info.readJson(JsonUtil.parseObject(JsonUtil.prepare(text)))) {
                throw IllegalArgumentException("location info broken: $text")
            }
            // readJson's landscape setter marked the info changed. A freshly parsed info matches
            // its text, so it starts clean.
            info.isChanged = false
            return info
        }
    }
}
