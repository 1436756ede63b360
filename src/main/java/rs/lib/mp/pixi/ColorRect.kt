package rs.lib.mp.pixi

/**
 * A rectangle of the size given, filled with a colour per corner (ARGB; 0 top left, 1 top right,
 * 2 bottom left, 3 bottom right) blended between them.
 */
open class ColorRect : Container() {
    private val vertexColors = IntArray(4)

    fun setVertexColor(index: Int, color: Int) {
        // The index must be 0 to 3. Any other index makes the array throw.
        vertexColors[index] = color
    }
}
