/*
 * Reorders a container's children in place so pseudoZ descends from first to last, like a
 * selection sort: each position receives the child with the greatest pseudoZ found from that
 * position onward.
 */
package rs.lib.mp.gl.actor

import core.Log
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

object PseudoZSorter {

    /**
     * Reorders the children so that the ones with a greater pseudoZ come first.
     */
    @JvmStatic
    fun sortByPseudoZ(container: Container) {
        val length = container.children.size
        for (i in 0..<length) {
            val child = container.getChildAt(i)
            var pseudoZ = child.pseudoZ
            // A child with NaN pseudoZ keeps its slot, and since NaN never compares greater, it is
            // never chosen as bestChild either.
            if (pseudoZ.isNaN()) continue
            var bestChild: DisplayObject? = null
            for (j in i..<length) {
                val child2 = container.getChildAt(j)
                val pseudoZ2 = child2.pseudoZ
                if (pseudoZ2 > pseudoZ) {
                    bestChild = child2
                    pseudoZ = pseudoZ2
                }
            }
            if (bestChild != null) {
                if (bestChild == child) {
                    Log.error("unexpected")
                }
                val index = container.children.indexOf(child)
                container.addChildAt(bestChild, index)
            }
        }
    }
}
