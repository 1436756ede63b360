package yo.lib.gl.town.street

import i6.Direction
import i6.FloatRange
import kotlin.math.roundToInt
import kotlin.random.Random
import util.RandomUtil
import yo.lib.gl.town.creature.StreetWalkScript
import yo.lib.gl.town.man.ClassicCreatureFactory
import yo.lib.gl.town.man.Man

/**
 * The people walking the streets of a street life from end to end: as many of [CAPACITY] as the
 * density of the hour gives (MenDensityController). When some have left, new ones enter while the
 * street is below that density.
 */
class MenController(streetLife: StreetLife) : AbstractStreetSpawnController(streetLife) {
    val factory = ClassicCreatureFactory(streetLife)
    private val densityController = MenDensityController(streetLife.context)
    private val men = ArrayList<Man>()

    /**
     * The people this controller sent walking who are still on the street.
     */
    val menCount: Int
        get() {
            // Men disposed on leaving the street drop out here, making room for new ones.
            men.removeAll { it.isDisposed() }
            return men.size
        }

    init {
        // Set in init, before start schedules the first spawn.
        delayRange = DELAY_RANGE
    }

    fun randomiseStreet(): Street = streetLife.streets[Random.nextInt(streetLife.streets.size)]

    /**
     * Somewhere along the street, facing either way.
     */
    fun randomiseStreetLocation(street: Street): StreetLocation {
        val result = StreetLocation()
        // x and z drawn evenly within the street's bounds; y is the street's own.
        result.x = RandomUtil.randomRange(street.x1, street.x2)
        result.y = street.y
        result.z = RandomUtil.randomRange(street.z1, street.z2)
        result.direction = if (Random.nextBoolean()) Direction.LEFT else Direction.RIGHT
        return result
    }

    /**
     * At one end of the street, facing into it.
     */
    fun randomiseStreetEntrance(street: Street): StreetLocation {
        val result = randomiseStreetLocation(street)
        // Facing right enters at x1, facing left at x2.
        result.x = if (result.direction == Direction.RIGHT) street.x1 else street.x2
        return result
    }

    /**
     * Spawns only while the street is below the hour's target.
     */
    override fun doCanSpawn(): Boolean = menCount < findCount()

    /**
     * Populating fills to the target in one go; from an empty street it reaches it exactly.
     */
    override fun doProvidePopulateCount(): Int = findCount()

    override fun doSpawn(entrance: Boolean) {
        // About one in five is a child.
        val type = if (Random.nextFloat() < CHILD_SHARE) ClassicCreatureFactory.TYPE_CHILD else ClassicCreatureFactory.TYPE_ADULT
        val man = factory.createForType(type)
        man.randomise()
        val street = randomiseStreet()
        man.selectStreetLocation(if (entrance) randomiseStreetEntrance(street) else randomiseStreetLocation(street))
        val script = StreetWalkScript(man, street)
        // Walks toward the end it faces, so an entrant crosses the whole street.
        script.targetAnchor = man.direction
        // Disposed on leaving, which menCount relies on to free a place.
        man.toDisposeOnExit = true
        man.runScript(script)
        men.add(man)
    }

    /**
     * Density times 12, rounded: a density of 0.4 gives 4.8, so 5 men.
     */
    private fun findCount(): Int = (densityController.findCurrentDensity() * CAPACITY).roundToInt()

    private companion object {
        const val CAPACITY = 12
        const val CHILD_SHARE = 0.2f
        val DELAY_RANGE = FloatRange(1000f, 3000f)
    }
}
