package yo.lib.gl.town.man

import kotlin.random.Random
import yo.lib.gl.creature.Creature
import yo.lib.gl.creature.CreatureContext
import yo.lib.gl.town.dog.Dog
import yo.lib.gl.town.street.StreetLife

/**
 * Makes the creatures of the classic town from the armature factories of its characters. An
 * instance makes the men of a street life: each joins the street as it is made.
 */
class ClassicCreatureFactory(private val streetLife: StreetLife) {
    /**
     * A new man of the type: [TYPE_ADULT] a gentleman or a woman, [TYPE_CHILD] a boy or a girl.
     */
    fun createForType(type: Int): Man {
        val names = if (type == TYPE_CHILD) CHILDREN else ADULTS
        // The cast holds: each adult or child name makes a Man or one of its subclasses.
        val man = create(streetLife.creatureContext, names[Random.nextInt(names.size)]) as Man
        // Joins the street before the caller randomises and places it.
        streetLife.addActor(man)
        return man
    }

    companion object {
        const val TYPE_ADULT = 1
        const val TYPE_CHILD = 2

        private val ADULTS = arrayOf("gentleman", "woman")
        private val CHILDREN = arrayOf("boy", "girl")

        /**
         * A new creature of the character [name]: "gentleman", "woman", "boy", "girl" or "dog".
         */
        @JvmStatic
        fun create(context: CreatureContext, name: String): Creature {
            // Looked up before the name is checked.
            val factory = context.armatureFactoryCollection.get(name)
            // Boy and girl are both plain Man; only their armature factory tells them apart.
            return when (name) {
                "gentleman" -> Gentleman(context, factory)
                "woman" -> Woman(context, factory)
                "boy", "girl" -> Man(context, factory)
                "dog" -> Dog(context, factory)
                else -> throw IllegalArgumentException("No creature \"$name\" in the classic town")
            }
        }
    }
}
