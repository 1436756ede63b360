/*
 * A mutable axis-aligned box, serving as hit and clip areas and texture frames.
 */
package rs.lib.mp.pixi

class Rectangle @JvmOverloads constructor(
    @JvmField var x: Float = 0f,
    @JvmField var y: Float = 0f,
    @JvmField var width: Float = 0f,
    @JvmField var height: Float = 0f
) {
    fun setTo(x: Float, y: Float, width: Float, height: Float) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
    }

    /**
     * Half-open: Rectangle(0, 0, 10, 10) holds (0, 0) but not (10, 5); a zero or negative size
     * holds nothing.
     */
    fun contains(px: Float, py: Float): Boolean = px >= x && py >= y && px < x + width && py < y + height

    override fun toString() = "Rectangle($x, $y, $width, $height)"
}
