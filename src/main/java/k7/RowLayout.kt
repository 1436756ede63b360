package k7

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

/**
 * Places children one after another, left to right (HORIZONTAL) or top to bottom (VERTICAL),
 * spacing apart, each centred across the row. The row is as long as its children and as thick as
 * the thickest, unless the container gives a size. A child that is a container takes its width
 * and height (NaN as 0); any other object takes no room.
 */
open class RowLayout : LayoutAlgorithm {
    private var direction = HORIZONTAL
    private var spacing = 0f

    fun setDirection(value: Int) {
        direction = value
    }

    fun setSpacing(value: Float) {
        spacing = value
    }

    override fun layout(children: List<DisplayObject>, params: LayoutParams, result: LayoutResult) {
        val horizontal = direction == HORIZONTAL
        var length = 0f
        var thickness = 0f
        for (child in children) {
            // Spacing goes only between children: three 10-wide children with spacing 5 make
            // length 40.
            if (length > 0f) length += spacing
            length += if (horizontal) widthOf(child) else heightOf(child)
            thickness = maxOf(thickness, if (horizontal) heightOf(child) else widthOf(child))
        }
        val given = if (horizontal) params.height else params.width
        // A given size takes the place of the thickest child, so children centre in it.
        if (!given.isNaN()) thickness = given
        var position = 0f
        for (child in children) {
            val w = widthOf(child)
            val h = heightOf(child)
            if (horizontal) {
                child.setX(position)
                // Centred across the row: a 20-high child in a 30-high row sits at y 5.
                child.setY((thickness - h) / 2)
                position += w + spacing
            } else {
                child.setX((thickness - w) / 2)
                child.setY(position)
                position += h + spacing
            }
        }
        result.width = if (horizontal) length else thickness
        result.height = if (horizontal) thickness else length
        // A size the container gives wins over the measured one.
        if (!params.width.isNaN()) result.width = params.width
        if (!params.height.isNaN()) result.height = params.height
    }

    /**
     * Only containers have a size here; any other object counts as 0.
     */
    private fun widthOf(child: DisplayObject): Float = (child as? Container)?.width?.takeUnless { it.isNaN() } ?: 0f

    private fun heightOf(child: DisplayObject): Float = (child as? Container)?.height?.takeUnless { it.isNaN() } ?: 0f

    companion object {
        const val VERTICAL = 1
        const val HORIZONTAL = 2
    }
}
