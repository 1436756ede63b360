package i6

/**
 * The numbers from [start] to [end].
 */
class FloatRange(@JvmField val start: Float, @JvmField val end: Float)
