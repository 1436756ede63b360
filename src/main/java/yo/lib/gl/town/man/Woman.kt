package yo.lib.gl.town.man

import dragonBones.ArmatureFactory
import yo.lib.gl.creature.CreatureContext

/**
 * A woman of the town.
 */
class Woman(context: CreatureContext, armatureFactory: ArmatureFactory) : Man(context, armatureFactory)
