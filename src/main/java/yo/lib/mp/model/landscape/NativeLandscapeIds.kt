/*
 * Holds the ids of the native landscapes, all built from one shared prefix, and offers a prefix
 * test and prefix stripping.
 */
package yo.lib.mp.model.landscape

import core.DebugFlags

object NativeLandscapeIds {
    const val NATIVE_ID_PREFIX = "com.yowindow."
    const val ID_LANDSCAPE_VILLAGE = NATIVE_ID_PREFIX + "village"
    const val ID_LANDSCAPE_VILLAGE2 = NATIVE_ID_PREFIX + "village2"
    const val ID_LANDSCAPE_OCEAN = NATIVE_ID_PREFIX + "ocean"
    const val ID_LANDSCAPE_TOWN = NATIVE_ID_PREFIX + "town"
    const val ID_LANDSCAPE_VALLEY = NATIVE_ID_PREFIX + "valley"
    const val ID_LANDSCAPE_AIRPORT = NATIVE_ID_PREFIX + "airport"
    const val ID_LANDSCAPE_STATION = NATIVE_ID_PREFIX + "station"
    const val ID_LANDSCAPE_SKY = NATIVE_ID_PREFIX + "sky"
    const val ID_LANDSCAPE_SEASIDE = NATIVE_ID_PREFIX + "seaside"
    const val ID_LANDSCAPE_AMERICANA = NATIVE_ID_PREFIX + "americana"
    const val ID_LANDSCAPE_ORIENTAL = NATIVE_ID_PREFIX + "oriental"

    private val ids = arrayOf(ID_LANDSCAPE_VILLAGE,
        ID_LANDSCAPE_OCEAN,
        ID_LANDSCAPE_TOWN,
        ID_LANDSCAPE_VALLEY,
        ID_LANDSCAPE_AIRPORT,
        ID_LANDSCAPE_STATION,
        ID_LANDSCAPE_SKY,
        ID_LANDSCAPE_SEASIDE,
        ID_LANDSCAPE_AMERICANA,
        ID_LANDSCAPE_ORIENTAL)

    @JvmField
    val IDS = if (DebugFlags.enabled) {
        val list = ArrayList<String>()
        list.addAll(ids)
        list.add(1, ID_LANDSCAPE_VILLAGE2)
        list.toTypedArray()
    } else {
        ids.copyOf()
    }

    @JvmStatic
    fun isNative(id: String?): Boolean {
        // The prefix must start at position 0, so "x" followed by a native id is not native, and
        // null is not native either.
        return id != null && id.indexOf(NATIVE_ID_PREFIX) == 0
    }

    @JvmStatic
    fun findShortId(fullId: String): String {
        // This only checks that the prefix occurs somewhere in the id, then drops as many leading
        // characters as the prefix has.
        if (fullId.indexOf(NATIVE_ID_PREFIX) == -1) {
            throw RuntimeException("fullId must start with native landscape prefix")
        }
        // Example: the prefix plus "ocean" yields "ocean".
        return fullId.substring(NATIVE_ID_PREFIX.length)
    }
}
