package hsv

object ThresholdCalculator {
    /**
     * Degrees of hue and percents of saturation and value per step of tolerance.
     */
    private val steps = floatArrayOf(0.8f, 0.2f, 0.2f)

    /**
     * Sets the window of [thresholds] from its tolerance, alike on both sides of the picked
     * colour: tolerance 50 allows 40 degrees of hue and 10 % of saturation and of value either way.
     */
    @JvmStatic
    fun compute(thresholds: HsvThresholds) {
        for (i in steps.indices) {
            // Nothing is clamped: tolerance 100 gives 80 degrees of hue and 20 % either way, and a
            // negative tolerance swaps lower and upper.
            val offset = thresholds.tolerance * steps[i]
            thresholds.lower[i] = -offset
            thresholds.upper[i] = offset
        }
    }
}
