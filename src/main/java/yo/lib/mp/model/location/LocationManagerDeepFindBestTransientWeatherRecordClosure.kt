/*
 * Judges one cache record found for an older visited geo-location by the distance between that
 * location and the current geo-location. It then either resolves the search or repeats it one
 * visit earlier. The distance comes from GeoMath.distance between the two earth positions and is
 * compared with the manager's transient radius.
 */
package yo.lib.mp.model.location

import core.Log
import geo.GeoMath
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

/**
 * Accepts the record of an older geo-location only inside the transient weather radius around the
 * current geo-location; a record that is not updated makes the search go on with the previous visited
 * geo-location.
 */
internal class LocationManagerDeepFindBestTransientWeatherRecordClosure(private val myOldInfo: LocationInfo, private val myLocationManager: LocationManager, private val myCallback: WeatherCacheRecord.Callback,
                                         private val myIsAsync: Boolean, private val myRequestId: String, private val myVisitedGeoLocationIndex: Int) : WeatherCacheRecord.Callback {
    override fun run(record: WeatherCacheRecord?) {
        val oldPosition = myOldInfo.earthPosition
        // Throws if the manager has no current geo-location id.
        val geoLocationId = checkNotNull(myLocationManager.geoLocationInfo.locationId)
        val geoLocation = LocationInfoCollection.get(geoLocationId)
        val homePosition = geoLocation.earthPosition
        val distance = GeoMath.distance(oldPosition.latitude, oldPosition.longitude, homePosition.latitude, homePosition.longitude)
        val radius = myLocationManager.transientWeatherRadiusMeters
        // The comparison is strict, so a distance exactly equal to the radius counts as outside.
        val insideRadius = distance < radius
        val updated = record != null && record.isUpdated()
        if (LocationManager.TRACE_RECENT_WEATHER_SEARCH) {
            Log.debug("old geo-location, name=" + myOldInfo.name + ", id=" + myOldInfo.id + ", distance=" + distance / 1000.0f + ", insideRadius=" + insideRadius + ", expired=" + (record?.isExpired ?: "null") + ", updated=" + (if (record != null) updated else "null") + ", home name=" + geoLocation.name)
        }
        // Outside the radius the search ends with null, and older visits are not examined.
        if (!insideRadius) {
            myCallback.run(null)
            return
        }
        if (updated) {
            myCallback.run(record)
            return
        }
        // Steps back to the previous visited index and wraps the callback with this record as the
        // outer record. DeepFindRecordCallback can then still fall back to this record if the
        // older search yields nothing updated.
        myLocationManager.deepFindBestTransientWeatherRecord(myIsAsync, myRequestId, myVisitedGeoLocationIndex - 1, DeepFindRecordCallback(myCallback, record))
    }
}
