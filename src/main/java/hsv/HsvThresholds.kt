package hsv

/**
 * The window of colours around a picked one that count as the same colour: [lower] and [upper]
 * are the offsets from it in hue (degrees), saturation and value (percent), in that order.
 * [ThresholdCalculator] derives them from [tolerance], 0 to 100.
 */
class HsvThresholds(var tolerance: Int) {
    /**
     * Both stay zero until ThresholdCalculator.compute() runs.
     */
    val lower = FloatArray(3)
    val upper = FloatArray(3)
}
