package rs.lib.mp.interpolator

/**
 * A function given by its values at points in rising x: linear between two points, the first or
 * last value before or after them.
 */
class Interpolator(private val points: Array<InterpolatorPoint>) {
    /**
     * An empty array throws here.
     */
    fun get(x: Float): Float {
        if (x <= points.first().x) return points.first().value
        for (i in 1 until points.size) {
            val b = points[i]
            if (x > b.x) continue
            val a = points[i - 1]
            // Here a.x < x <= b.x, so with strictly rising x the divisor is positive. Example: (0,
            // 0) and (10, 100) give 25 at 2.5.
            return a.value + (b.value - a.value) * (x - a.x) / (b.x - a.x)
        }
        return points.last().value
    }
}
