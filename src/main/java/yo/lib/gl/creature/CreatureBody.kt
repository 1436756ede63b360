/*
 * An armature body that draws into its creature's container, names that container "body" and takes
 * the given armature factory; the companion holds string constants such as the default and walk
 * animation names, plus integer NO, YES and UNDEF values.
 */
package yo.lib.gl.creature

import dragonBones.ArmatureFactory
import rs.lib.gl.dragonBones.ArmatureBody
import rs.lib.mp.color.HslColor

open class CreatureBody(creature: Creature, armatureFactory: ArmatureFactory): ArmatureBody(creature.getContainer()) {
	var skin: String? = null

	@JvmField
	protected var tempHsl = HslColor()

	init {
		setArmatureFactory(armatureFactory)
		creature.getContainer().name = "body"
	}

	companion object {
		const val PROFILE = "Profile"
		const val FRONT = "Front"
		const val BACK = "Back"
		const val SIT_FRONT = "SitFront"
		const val DEFAULT_ANIMATION = "default"
		const val WALK_ANIMATION = "walk"
		const val NO = 0
		const val YES = 1
		const val UNDEF = -1
	}
}
