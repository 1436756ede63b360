package geo

/**
 * A point on the Earth in degrees: latitude north positive, longitude east positive.
 */
data class EarthPosition(val latitude: Double, val longitude: Double)
