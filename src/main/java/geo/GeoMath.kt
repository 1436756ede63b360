package geo

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Distances on the Earth's surface.
 */
object GeoMath {
    /**
     * The Earth's mean radius.
     */
    private const val EARTH_RADIUS_METERS = 6371008.8

    /**
     * Great-circle distance in metres between two points given in degrees (haversine formula).
     */
    @JvmStatic
    fun distance(latitude1: Double, longitude1: Double, latitude2: Double, longitude2: Double): Double {
        val phi1 = Math.toRadians(latitude1)
        val phi2 = Math.toRadians(latitude2)
        val dPhi = phi2 - phi1
        val dLambda = Math.toRadians(longitude2 - longitude1)
        val a = sin(dPhi / 2) * sin(dPhi / 2) + cos(phi1) * cos(phi2) * sin(dLambda / 2) * sin(dLambda / 2)
        // Rounding can push a a hair above 1, where asin gives NaN, hence the cap. Example: (0, 0)
        // to (0, 1) gives about 111195 m.
        return 2 * EARTH_RADIUS_METERS * asin(sqrt(a.coerceAtMost(1.0)))
    }
}
