package rs.lib.mp.interpolator

/**
 * The value an [Interpolator] takes at [x].
 */
class InterpolatorPoint(@JvmField val x: Float, @JvmField val value: Float)
