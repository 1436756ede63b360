/*
 * Holds a landscape's scale and pan offset, and can copy them from another transform.
 */
package yo.lib.mp.model.landscape

import rs.lib.mp.pixi.Point

class LandscapeTransform {

    @JvmField
    var scale = 1f

    var pan = Point(0f, 0f)

    constructor() {}

    constructor(source: LandscapeTransform) {
        assign(source)
    }

    fun assign(t: LandscapeTransform) {
        // Copies the coordinates into its own Point instead of sharing the source's Point, so
        // later edits to the source do not carry over.
        pan.x = t.pan.x
        pan.y = t.pan.y
        scale = t.scale
    }

    override fun toString(): String {
        return "scale=" + scale + ", pan=" + pan.x + ", " + pan.y
    }
}
