/*
 * A mutable x, y pair that conversions such as globalToLocal fill in place.
 */
package rs.lib.mp.pixi

class Point @JvmOverloads constructor(@JvmField var x: Float = 0f, @JvmField var y: Float = 0f) {
    override fun toString() = "Point($x, $y)"
}
