package ad

import yo.lib.mp.gl.landscape.core.LightModel

/**
 * What a landscape's actors see around them.
 */
class LandscapeEnvironment(private val lightModel: LightModel) {
    /**
     * Night, from civil dusk to civil dawn.
     */
    val isNight: Boolean
        get() = lightModel.isNight()
}
