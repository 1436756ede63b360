/*
 * Reports and clears the "not yet notified" flag for the photo landscapes the server lists for a
 * location. Both functions walk the location's server landscape items. They map each shortId to a
 * landscape id with LandscapeServer.resolvePhotoLandscapeUrl, look it up in
 * LandscapeInfoCollection, and skip ids with no info. One returns the short ids still unnotified;
 * the other marks them notified. Marking first makes the lookup return empty for the same
 * location. Both must run on the main thread.
 */
package yo.lib.mp.model

import core.ThreadHub
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.location.LocationInfoCollection

object LocationLandscapeUtil {
    @JvmStatic
    fun findLandscapesToNotifyAbout(locationId: String?): Array<String> {
        ThreadHub.getMainThread().checkThread()
        if (locationId == null) {
            // A null location or an empty or missing item list gives an empty array without any
            // landscape lookup.
            return arrayOf<String>()
        }
        val items =
            LocationInfoCollection.get(locationId).serverInfo.landscapeItems
        if (items == null) {
            return arrayOf<String>()
        }
        if (items.size == 0) {
            return arrayOf<String>()
        }
        val result = ArrayList<String>()
        val count = items.size
        var index = 0
        while (index < count) {
            val item = items.get(index)
            val shortId =
                checkNotNull(item.shortId)
            val landscapeId = LandscapeServer.resolvePhotoLandscapeUrl(shortId)
            val info = LandscapeInfoCollection.get(landscapeId)
            if (info != null && !info.isNotified) {
                // Returns the short id, not the resolved landscape id.
                result.add(shortId)
            }
            index++
        }
        return result.toTypedArray()
    }

    @JvmStatic
    fun markAllLandscapesNotified(locationId: String?) {
        ThreadHub.getMainThread().checkThread()
        if (locationId == null) {
            return
        }
        val items =
            LocationInfoCollection.get(locationId).serverInfo.landscapeItems
        if (items == null) {
            return
        }
        if (items.size == 0) {
            return
        }
        val count = items.size
        var index = 0
        while (index < count) {
            val item = items.get(index)
            val shortId =
                checkNotNull(item.shortId)
            val landscapeId = LandscapeServer.resolvePhotoLandscapeUrl(shortId)
            val info = LandscapeInfoCollection.get(landscapeId)
            if (info != null && !info.isNotified) {
                info.isNotified = true
                // Each changed info is applied on its own. Already-notified entries are left
                // untouched.
                info.apply()
            }
            index++
        }
        // The collection is applied once after the loop, even when no entry changed.
        LandscapeInfoCollection.apply()
    }
}
