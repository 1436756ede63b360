package astro

import geo.EarthPosition
import java.util.TimeZone
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * Computes sunrise and sunset with the standard sunrise equation (mean anomaly, equation of the
 * centre, ecliptic longitude, solar transit and hour angle, the sun's centre at -0.833 degrees
 * for refraction and the solar disc), for the local day that holds [setTime]'s time; and the
 * sun's position at that time.
 */
class DayTimeCalculator {
    /**
     * Until setTime is called, the moment is GMT 0.
     */
    private var time = 0L

    /**
     * Sets the moment (GMT milliseconds) whose local day is computed.
     */
    fun setTime(time: Long) {
        this.time = time
    }

    /**
     * Sunrise and sunset of the day that holds the set time in [timeZone], at [latitude] and
     * [longitude] (degrees, east positive): when the sun's centre passes [altitude] degrees (the
     * horizon, or -6 for civil twilight). Both are 0 when the sun stays above (polar day) or below
     * (polar night) that altitude all day.
     */
    fun getSunRiseSetTime(latitude: Double, longitude: Double, timeZone: TimeZone, altitude: Double = SUN_ALTITUDE): SunRiseSetTime {
        // The GMT time is shifted by the zone's offset at that moment and floored, so times before
        // 1970 give negative day numbers.
        val localDay = floor((time + timeZone.getOffset(time)).toDouble() / DAY_MS)
        // Days from J2000 to the local date's noon (Unix day 0 begins at JD 2440587.5)
        val n = localDay + UNIX_EPOCH_JD + 0.5 - J2000
        // Mean solar time moves one day later per 360 degrees west: longitude -90 adds 0.25 day.
        val jStar = n - longitude / 360.0
        val m = normalizeDegrees(357.5291 + 0.98560028 * jStar)
        val mRad = Math.toRadians(m)
        val c = 1.9148 * sin(mRad) + 0.02 * sin(2 * mRad) + 0.0003 * sin(3 * mRad)
        val lambda = Math.toRadians(normalizeDegrees(m + c + 180.0 + 102.9372))
        // The transit is in Julian days; the two sine terms shift it by the equation of time.
        val transit = J2000 + jStar + 0.0053 * sin(mRad) - 0.0069 * sin(2 * lambda)
        val declination = asin(sin(lambda) * sin(Math.toRadians(OBLIQUITY)))
        val phi = Math.toRadians(latitude)
        // The hour angle at which the sun's centre stands at altitude; outside -1..1 there is no
        // such angle.
        val cosHourAngle = (sin(Math.toRadians(altitude)) - sin(phi) * sin(declination)) / (cos(phi) * cos(declination))
        if (cosHourAngle < -1.0 || cosHourAngle > 1.0) {
            // Below -1 the sun never sets (polar day); above 1 it never rises (polar night).
            return SunRiseSetTime(0L, 0L)
        }
        // 360 degrees of hour angle is one day: 90 degrees puts sunrise 6 hours before transit.
        val hourAngle = Math.toDegrees(acos(cosHourAngle))
        return SunRiseSetTime(
            toLocalTime(transit - hourAngle / 360.0, timeZone),
            toLocalTime(transit + hourAngle / 360.0, timeZone),
        )
    }

    /**
     * Where the sun stands at the set time, seen from [position].
     */
    fun getSunPosition(position: EarthPosition): SunPosition =
        SunPosition().apply { update(position.latitude, position.longitude, time) }

    private fun toLocalTime(julianDate: Double, timeZone: TimeZone): Long {
        // Julian date back to GMT milliseconds, then shifted by the zone's offset at that moment.
        val gmt = Math.round((julianDate - UNIX_EPOCH_JD) * DAY_MS)
        return gmt + timeZone.getOffset(gmt)
    }

    private fun normalizeDegrees(degrees: Double): Double {
        // Kotlin's % keeps the dividend's sign: -30 % 360 is -30, which becomes 330.
        val d = degrees % 360.0
        return if (d < 0) d + 360.0 else d
    }

    private companion object {
        const val DAY_MS = 86400000.0
        const val UNIX_EPOCH_JD = 2440587.5
        const val J2000 = 2451545.0
        const val OBLIQUITY = 23.4397
        const val SUN_ALTITUDE = -0.833
    }
}
