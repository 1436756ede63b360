package wind

/**
 * The wind blowing in a landscape: its [speed], metres per second.
 */
class WindModel {
    /**
     * Starts calm at 0 until a value is set.
     */
    var speed = 0f
}
