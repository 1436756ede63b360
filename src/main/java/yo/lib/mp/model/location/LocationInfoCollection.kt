package yo.lib.mp.model.location

import core.ThreadHub
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

/**
 * The known locations by id, on the main thread. A location put here is written to the
 * locationInfo table by apply(), and again whenever it changes.
 */
object LocationInfoCollection {
    private val map = LinkedHashMap<String, LocationInfo>()

    @JvmStatic
    fun getMap(): Map<String, LocationInfo> = map

    /**
     * The location must be known.
     */
    @JvmStatic
    fun get(id: String?): LocationInfo = getOrNull(id) ?: throw IllegalStateException("location info not found, id=$id")

    @JvmStatic
    fun getOrNull(id: String?): LocationInfo? {
        ThreadHub.getMainThread().checkThread()
        if (id == null) return null
        // The lookup normalizes, so "2640729" finds "gn:2640729". put() stores under info.id as it
        // is.
        return map[LocationId.normalizeIdOrNull(id)]
    }

    /**
     * A new location replaces one with the same id, and is written at the next apply().
     */
    @JvmStatic
    fun put(info: LocationInfo) {
        ThreadHub.getMainThread().checkThread()
        val old = map[info.id]
        map[info.id] = info
        // Putting the same instance again marks nothing. A different instance is marked and
        // written, even if its content is equal.
        if (old !== info) info.markChanged()
    }

    /**
     * Writes every changed location.
     */
    @JvmStatic
    fun apply() {
        ThreadHub.getMainThread().checkThread()
        // Iterates over a copy, so the map can change while the infos are written.
        for (info in ArrayList(map.values)) {
            info.apply()
        }
    }

    internal fun write(info: LocationInfo) {
        MpOptionsDatabaseAccess.db.locationInfoQueries.put(info.id, info.toJsonString())
    }
}
