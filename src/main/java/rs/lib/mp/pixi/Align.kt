package rs.lib.mp.pixi

/**
 * Places an object inside its parent's box, along x and y separately: NONE leaves that coordinate
 * as it is, START puts the object at the left or top edge, CENTER in the middle, END at the right
 * or bottom edge. Sizes are those of containers; any other object counts as a point.
 */
object Align {
    const val NONE = 0
    const val START = 1
    const val CENTER = 2
    const val END = 3

    @JvmStatic
    fun place(obj: DisplayObject, alignX: Int, alignY: Int) {
        // An object with no parent is left where it is.
        val parent = obj.parent ?: return
        val box = obj as? Container
        if (alignX != NONE) {
            // Example: in a parent 300 wide, a box 100 wide goes to x 100 with CENTER and to x 200
            // with END.
            obj.setX(offset(alignX, parent.width, box?.width ?: 0f))
        }
        if (alignY != NONE) {
            obj.setY(offset(alignY, parent.height, box?.height ?: 0f))
        }
    }

    /**
     * An unknown (NaN) size counts as 0.
     */
    private fun offset(align: Int, outer: Float, inner: Float): Float {
        // A box larger than its parent gives a negative free space, so a centred box overhangs
        // both sides.
        val free = (if (outer.isNaN()) 0f else outer) - (if (inner.isNaN()) 0f else inner)
        // START and any unknown value give 0.
        return when (align) {
            CENTER -> free / 2
            END -> free
            else -> 0f
        }
    }
}
