package yo.lib.gl.town.street

import i6.Direction

/**
 * A place on a street where a man stands, in world units, and the way he faces there
 * (Direction).
 */
open class StreetLocation {
    var x = 0f
    var y = 0f
    var z = 0f
    /**
     * He faces right until set otherwise.
     */
    var direction = Direction.RIGHT
}
