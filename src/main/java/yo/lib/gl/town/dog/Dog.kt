package yo.lib.gl.town.dog

import dragonBones.ArmatureFactory
import kotlin.random.Random
import util.RandomUtil
import yo.lib.gl.creature.Creature
import yo.lib.gl.creature.CreatureBody
import yo.lib.gl.creature.CreatureContext

/**
 * A dog of the town; its armature is chosen by whoever walks it.
 */
class Dog(context: CreatureContext, armatureFactory: ArmatureFactory) : Creature(context) {
    init {
        body = CreatureBody(this, armatureFactory)
    }

    fun getDogBody(): CreatureBody = body

    /**
     * A random coat and trotting speed.
     */
    fun randomise() {
        // Each of the four coats is equally likely.
        body.skin = COATS[Random.nextInt(COATS.size)]
        // Dogs trot faster than people walk: 40 to 70 against a man's 35 to 60.
        speed = RandomUtil.randomRange(MIN_SPEED, MAX_SPEED)
    }

    private companion object {
        val COATS = arrayOf("brown", "black", "white", "spotted")

        /**
         * In world units per second at the picture plane.
         */
        const val MIN_SPEED = 40f
        const val MAX_SPEED = 70f
    }
}
