package yo.lib.gl.town.man

import dragonBones.ArmatureFactory
import kotlin.random.Random
import util.RandomUtil
import yo.lib.gl.creature.Creature
import yo.lib.gl.creature.CreatureBody
import yo.lib.gl.creature.CreatureContext
import yo.lib.gl.town.street.StreetLocation

/**
 * A person of the town, its body built from the armature factory of its character and shown in
 * profile, as people walk the street.
 */
open class Man(context: CreatureContext, armatureFactory: ArmatureFactory) : Creature(context) {
    init {
        body = CreatureBody(this, armatureFactory)
        // Chosen at construction, so every man starts in profile.
        body.selectArmature(CreatureBody.PROFILE)
    }

    /**
     * A random skin and walking speed.
     */
    fun randomise() {
        body.skin = SKINS[Random.nextInt(SKINS.size)]
        // Drawn anew on each call, between 35 and 60.
        speed = RandomUtil.randomRange(MIN_SPEED, MAX_SPEED)
    }

    /**
     * Stands the man at the location, facing its way.
     */
    fun selectStreetLocation(location: StreetLocation) {
        worldX = location.x
        worldY = location.y
        worldZ = location.z
        // The direction comes with the location; MenController then walks the man toward that end.
        direction = location.direction
    }

    private companion object {
        val SKINS = arrayOf("light", "medium", "dark")

        /**
         * Walking speeds, in world units per second at the picture plane.
         */
        const val MIN_SPEED = 35f
        const val MAX_SPEED = 60f
    }
}
