package i6

/**
 * The way an actor faces or walks along the screen's x axis.
 */
object Direction {
    /**
     * Any value other than LEFT counts as RIGHT in sign().
     */
    const val LEFT = 1
    const val RIGHT = 2

    /**
     * -1 for [LEFT], 1 for [RIGHT]: the sign of x moves in that direction.
     */
    @JvmStatic
    fun sign(direction: Int): Float = if (direction == LEFT) -1f else 1f
}
