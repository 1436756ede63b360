/*
 * Pairs a display object with a BuildingLights layer placed just above it in the same parent at
 * its position; dispose removes that layer and frees it.
 */
package yo.lib.gl.effects.building

import rs.lib.mp.pixi.DisplayObject
import yo.lib.gl.effects.building.lights.BuildingLights

class Building(
    var dob: DisplayObject,
    var lights: BuildingLights,
) {
    init {
        dob.requireParent()
            .addChildAt(lights, dob.requireParent().children.indexOf(dob) + 1)

        lights.x = dob.x
        lights.y = dob.y

        lights.name = "lights_" + dob.name
    }

    fun dispose() {
        dob.requireParent().removeChild(lights)
        lights.dispose()
    }
}
