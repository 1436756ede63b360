package astro

/**
 * Where the sun stands in the sky: [elevation] above the horizon in degrees, below zero at night.
 */
class SunPosition(@JvmField val elevation: Double)
