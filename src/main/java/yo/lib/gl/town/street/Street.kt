package yo.lib.gl.town.street

/**
 * A street of a town landscape, in world units: its ground at [y], running from [x1] to [x2]
 * (beyond the view at either end), its lanes from depth [z1] to [z2].
 */
class Street(val y: Float, val x1: Float, val x2: Float, val z1: Float, val z2: Float)
