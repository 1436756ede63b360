package astro

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Where the sun stands seen from a place: [elevation] is its height above the horizon in degrees,
 * negative below it. Computed from the sun's ecliptic longitude and the sidereal time (good to
 * about a degree).
 */
class SunPosition {
    @JvmField
    var elevation = 0.0

    /**
     * Puts the sun where it stands at [time] (GMT milliseconds) seen from [latitude] and
     * [longitude] (degrees, east positive).
     */
    fun update(latitude: Double, longitude: Double, time: Long) {
        // Fractional days from J2000: Unix days plus the Julian date of the Unix epoch.
        val d = time / DAY_MS + UNIX_EPOCH_JD - J2000
        val g = Math.toRadians(357.529 + 0.98560028 * d)
        val q = 280.459 + 0.98564736 * d
        val l = Math.toRadians(q + 1.915 * sin(g) + 0.020 * sin(2 * g))
        val e = Math.toRadians(23.439 - 0.00000036 * d)
        val rightAscension = atan2(cos(e) * sin(l), cos(l))
        val declination = asin(sin(e) * sin(l))
        // Local sidereal time in degrees: about 24.066 sidereal hours per day from J2000, times 15
        // degrees per hour, plus east longitude.
        val siderealDegrees = (18.697374558 + 24.06570982441908 * d) * 15 + longitude
        val hourAngle = Math.toRadians(siderealDegrees) - rightAscension
        val phi = Math.toRadians(latitude)
        // The hour angle needs no normalising, since only its cosine is used.
        elevation = Math.toDegrees(asin(sin(phi) * sin(declination) + cos(phi) * cos(declination) * cos(hourAngle)))
    }

    private companion object {
        const val DAY_MS = 86400000.0
        const val UNIX_EPOCH_JD = 2440587.5
        const val J2000 = 2451545.0
    }
}
