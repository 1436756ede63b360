/*
 * Checks that PseudoZSorter.sortByPseudoZ reorders a container's children by descending pseudoZ,
 * so the largest value comes first. Sorting again after a value changes reorders the children
 * without detaching them.
 */
package rs.lib.mp.gl.actor

import org.junit.Assert.assertEquals
import org.junit.Test
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

class PseudoZSorterTest {
    private fun item(name: String, z: Float) = DisplayObject().apply {
        this.name = name
        pseudoZ = z
    }

    @Test
    fun fartherObjectsAreDrawnFirst() {
        val container = Container()
        val near = item("near", 1f)
        val far = item("far", 10f)
        val middle = item("middle", 5f)
        container.addChild(near)
        container.addChild(far)
        container.addChild(middle)
        // The added order near(1), far(10), middle(5) becomes far, middle, near.
        PseudoZSorter.sortByPseudoZ(container)
        assertEquals(listOf("far", "middle", "near"), container.children.map { it.name })
        // an object that moves away is sorted behind again
        near.pseudoZ = 20f
        PseudoZSorter.sortByPseudoZ(container)
        assertEquals(listOf("near", "far", "middle"), container.children.map { it.name })
        // Sorting only reorders, so the child keeps its parent.
        assertEquals(container, near.parent)
    }
}
