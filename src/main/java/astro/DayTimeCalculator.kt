package astro

import geo.EarthPosition
import java.util.TimeZone
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * Computes sunrise and sunset with the standard sunrise equation (mean anomaly, equation of the
 * centre, ecliptic longitude, solar transit and hour angle, the sun's centre at -0.833 degrees
 * for refraction and the solar disc), for the local day that holds [setTime]'s time.
 */
class DayTimeCalculator {
    private var time = 0L

    /**
     * Sets the moment (GMT milliseconds) whose local day is computed.
     */
    fun setTime(time: Long) {
        this.time = time
    }

    /**
     * Sunrise and sunset of the day that holds the set time in [timeZone], at [latitude] and
     * [longitude] (degrees, east positive). Both are 0 when the sun stays above (polar day) or
     * below (polar night) the horizon all day.
     */
    fun getSunRiseSetTime(latitude: Double, longitude: Double, timeZone: TimeZone): SunRiseSetTime {
        val localDay = floor((time + timeZone.getOffset(time)).toDouble() / DAY_MS)
        // Days from J2000 to the local date's noon (Unix day 0 begins at JD 2440587.5)
        val n = localDay + UNIX_EPOCH_JD + 0.5 - J2000
        val jStar = n - longitude / 360.0
        val m = normalizeDegrees(357.5291 + 0.98560028 * jStar)
        val mRad = Math.toRadians(m)
        val c = 1.9148 * sin(mRad) + 0.02 * sin(2 * mRad) + 0.0003 * sin(3 * mRad)
        val lambda = Math.toRadians(normalizeDegrees(m + c + 180.0 + 102.9372))
        val transit = J2000 + jStar + 0.0053 * sin(mRad) - 0.0069 * sin(2 * lambda)
        val declination = asin(sin(lambda) * sin(Math.toRadians(OBLIQUITY)))
        val phi = Math.toRadians(latitude)
        val cosHourAngle = (sin(Math.toRadians(SUN_ALTITUDE)) - sin(phi) * sin(declination)) / (cos(phi) * cos(declination))
        if (cosHourAngle < -1.0 || cosHourAngle > 1.0) {
            // Below -1 the sun never sets (polar day); above 1 it never rises (polar night).
            return SunRiseSetTime(0L, 0L)
        }
        val hourAngle = Math.toDegrees(acos(cosHourAngle))
        return SunRiseSetTime(
            toLocalTime(transit - hourAngle / 360.0, timeZone),
            toLocalTime(transit + hourAngle / 360.0, timeZone),
        )
    }

    /**
     * The sun's position at the set time, seen from [position]: the declination and right
     * ascension from the ecliptic longitude, the hour angle from the local sidereal time.
     */
    fun getSunPosition(position: EarthPosition): SunPosition {
        val n = time / DAY_MS + UNIX_EPOCH_JD - J2000
        val mRad = Math.toRadians(normalizeDegrees(357.5291 + 0.98560028 * n))
        val c = 1.9148 * sin(mRad) + 0.02 * sin(2 * mRad) + 0.0003 * sin(3 * mRad)
        val lambda = Math.toRadians(normalizeDegrees(Math.toDegrees(mRad) + c + 180.0 + 102.9372))
        val epsilon = Math.toRadians(OBLIQUITY)
        val declination = asin(sin(lambda) * sin(epsilon))
        val rightAscension = atan2(sin(lambda) * cos(epsilon), cos(lambda))
        val siderealTime = Math.toRadians(normalizeDegrees(280.16 + 360.9856235 * n + position.longitude))
        val hourAngle = siderealTime - rightAscension
        val phi = Math.toRadians(position.latitude)
        val elevation = asin(sin(phi) * sin(declination) + cos(phi) * cos(declination) * cos(hourAngle))
        return SunPosition(Math.toDegrees(elevation))
    }

    private fun toLocalTime(julianDate: Double, timeZone: TimeZone): Long {
        val gmt = Math.round((julianDate - UNIX_EPOCH_JD) * DAY_MS)
        return gmt + timeZone.getOffset(gmt)
    }

    private fun normalizeDegrees(degrees: Double): Double {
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
