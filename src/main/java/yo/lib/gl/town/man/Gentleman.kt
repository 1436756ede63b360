package yo.lib.gl.town.man

import dragonBones.ArmatureFactory
import yo.lib.gl.creature.CreatureContext

/**
 * A gentleman of the town.
 */
class Gentleman(context: CreatureContext, armatureFactory: ArmatureFactory) : Man(context, armatureFactory)
