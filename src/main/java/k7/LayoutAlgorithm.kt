package k7

import rs.lib.mp.pixi.DisplayObject

/**
 * Places the children of a container and reports the size they take.
 */
interface LayoutAlgorithm {
    /**
     * Places [children] in the box that [params] gives (NaN where the container sizes itself) and
     * writes the container's size to [result].
     */
    fun layout(children: List<DisplayObject>, params: LayoutParams, result: LayoutResult)
}
