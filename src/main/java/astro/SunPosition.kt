package astro

/**
 * Where the sun stands: [elevation] above the horizon in degrees, negative below it.
 */
class SunPosition(@JvmField val elevation: Double)
