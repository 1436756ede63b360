/*
 * Carries a pointer's stage position; its kind is read by comparing type with the three constants
 * below.
 */
package rs.lib.mp.pixi

/**
 * A touch or mouse event at stage coordinates.
 */
open class PointerEvent(type: String, private val x: Float, private val y: Float) : PixiEvent(type) {
    fun getX(): Float = x

    fun getY(): Float = y

    /**
     * Any type other than these three answers false to all three checks.
     */
    fun isDown() = type == DOWN

    fun isMove() = type == MOVE

    fun isUp() = type == UP

    companion object {
        const val DOWN = "down"
        const val MOVE = "move"
        const val UP = "up"
    }
}
