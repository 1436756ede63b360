/*
 * Spawns a walker and a dog on a street and sends both along it together. The
 * AbstractStreetSpawnController base class asks doCanSpawn whether spawning is allowed and
 * doProvidePopulateCount how many pairs to create, then calls doSpawn for each pair. The random
 * delay between spawns comes from DELAY_RANGE. Each pair is given the same street, direction,
 * speed and target anchor, and both actors are disposed when they leave the street.
 */
package yo.lib.gl.town.street

import util.RandomUtil
import i6.Direction
import i6.FloatRange
import yo.lib.gl.town.creature.StreetWalkScript
import yo.lib.gl.town.dog.Dog
import yo.lib.gl.town.man.ClassicCreatureFactory
import yo.lib.gl.town.man.Gentleman
import yo.lib.gl.town.man.Woman

class DogWalkersController(streetLife: StreetLife) : AbstractStreetSpawnController(streetLife) {
    init {
        delayRange = DELAY_RANGE
    }

    override fun doCanSpawn(): Boolean {
        var localRealHour = streetLife.context.time.localRealHour
        // Spawning is allowed only after hour 7 and before hour 24, with both bounds strict.
        return localRealHour > 7 && localRealHour < 24
    }

    override fun doProvidePopulateCount(): Int {
        // A single random draw settles the count. Below 0.0001 both checks pass and the result is
        // 2. Below 0.1 the result is 1. Otherwise it is 0, which happens about 90% of the time.
        var r = Math.random().toFloat()
        var result = 0
        if (r < .1) {
            result++
        }
        if (r < .0001) {
            result++
        }
        return result
    }

    override fun doSpawn(entrance: Boolean) {
        val menController = streetLife.menController
        var man = menController.factory.createForType(ClassicCreatureFactory.TYPE_ADULT)
        man.profileProjection = true
        man.randomise()

        var street = menController.randomiseStreet()
        var loc: StreetLocation
        if (entrance) {
            loc = menController.randomiseStreetEntrance(street)
        } else {
            loc = menController.randomiseStreetLocation(street)
        }
        man.selectStreetLocation(loc)

        val creatureCxt = streetLife.creatureContext
        var creature = ClassicCreatureFactory.create(creatureCxt, "dog")
        var dog = creature as Dog
        dog.randomise()
        dog.getDogBody().selectArmature("Profile")
        val vectorScale = streetLife.vectorScale
        dog.vectorScale = .35f * vectorScale
        dog.animationXSpeed = 20f / dog.vectorScale


        // This flag is set only for an enlarged dog, and it blocks the trailing-dog case below.
        var scaleAdjusted = false
        if (man is Woman) {
            if (Math.random() < .5) {
                dog.scale = 5f / 7
            }
        } else if (man is Gentleman) {
            if (Math.random() < .5) {
                scaleAdjusted = true
                dog.scale = 10f / 7
            }
        }

        // The perspective factor shrinks the leash gap with depth. For example, with focal length
        // 500 and z 1000, s is 0.5, so xDist falls between 5 and 25.
        var s = streetLife.view.projector.focalLength / loc.z
        var xDist = RandomUtil.randomRange(10.0f, 50.0f) * s
        // There is a 10% chance the dog trails behind the man instead of leading, but only when
        // the dog is not enlarged and the gap exceeds 20 * vectorScale.
        if (!scaleAdjusted && Math.random() < .1 && xDist > 20 * vectorScale) {
            xDist = -xDist
        }
        dog.worldX = man.worldX + Direction.sign(man.direction) * xDist
        dog.worldZ = man.worldZ
        dog.direction = man.direction
        dog.speed = man.speed

        streetLife.addActor(dog)

        // This shifts the pair back along the man's direction. Tracing it: the dog is first placed
        // at man + xDist, and both are then moved by xDist + width / 2. The dog ends half its
        // width behind the man's original entrance point, and the man ends xDist further back.
        if (entrance && xDist > 0) {
            xDist += dog.width / 2;
            var moveX = Direction.sign(man.direction) * xDist
            man.worldX -= moveX
            dog.worldX -= moveX
        }

        var anchor = if (man.direction == Direction.RIGHT) Direction.RIGHT else Direction.LEFT;

        var script = StreetWalkScript(man, street)
        script.targetAnchor = anchor
        man.toDisposeOnExit = true
        man.runScript(script)

        script = StreetWalkScript(dog, street)
        script.targetAnchor = anchor
        dog.toDisposeOnExit = true
        dog.runScript(script)
    }

    companion object {
        private val DELAY_RANGE = FloatRange(5000f, 4 * 60000.toFloat())
    }
}
