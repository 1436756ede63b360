package yo.lib.gl.creature

import rs.lib.gl.dragonBones.ArmatureFactoryCollection
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.weather.MomentWeather

/**
 * Where creatures live: the landscape view they walk in and the armature factories their bodies
 * are built from, by character name. [weather], when given, is the weather they take instead of
 * the landscape's.
 */
class CreatureContext(
    private val landscapeView: LandscapeView?,
    val armatureFactoryCollection: ArmatureFactoryCollection,
    private val weather: MomentWeather? = null,
) {
    /**
     * Null when the context was made without a landscape view.
     */
    fun getLandscapeView(): LandscapeView? = landscapeView

    /**
     * Null unless a weather was given when the context was made.
     */
    fun getWeather(): MomentWeather? = weather
}
