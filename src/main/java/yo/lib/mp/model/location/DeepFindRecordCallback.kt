/*
 * Chooses which of two cache records reaches the wrapped callback. The order is: an updated record
 * from this lookup, then an unexpired outer record, then an unexpired lookup record, then any
 * outer record with a download time, and otherwise null.
 */
package yo.lib.mp.model.location

import core.CrashReporter
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

internal class DeepFindRecordCallback(private val myCallback: WeatherCacheRecord.Callback, private val myOuterRecord: WeatherCacheRecord?) : WeatherCacheRecord.Callback {
    override fun run(record: WeatherCacheRecord?) {
        if (record != null && record.isUpdated()) {
            myCallback.run(record)
            return
        }
        // An unexpired record without a download time is reported but not used, so the search
        // falls through to the next choice.
        if (myOuterRecord != null && !myOuterRecord.isExpired) {
            if (myOuterRecord.downloadTime != null) {
                myCallback.run(myOuterRecord)
                return
            } else {
                CrashReporter.report(IllegalStateException("record.getDownloadTime() is null"))
            }
        }
        if (record != null && !record.isExpired) {
            if (record.downloadTime != null) {
                myCallback.run(record)
                return
            } else {
                CrashReporter.report(IllegalStateException("record.getDownloadTime() is null"))
            }
        }
        // As a last resort, an expired outer record is still passed on if it was ever downloaded.
        if (myOuterRecord?.downloadTime != null) {
            myCallback.run(myOuterRecord)
        } else {
            myCallback.run(null)
        }
    }
}
