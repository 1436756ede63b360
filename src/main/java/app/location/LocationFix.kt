/*
 * Wraps a platform Location and reads its time, coordinates, altitude and accuracy straight from
 * it on each access.
 */
package app.location

import android.location.Location

class LocationFix(val native: Location) {
    val time: Long get() {
        return this.native.time
    }

    val latitude: Double get() {
        return this.native.latitude
    }

    val longitude: Double get() {
        return this.native.longitude
    }

    val altitude: Double get() {
        return this.native.altitude
    }

    val accuracy: Float get() {
        return this.native.accuracy
    }
}
