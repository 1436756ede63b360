package yo.lib.gl.town.creature

import i6.Direction
import yo.lib.gl.creature.Creature
import yo.lib.gl.creature.CreatureBody
import yo.lib.gl.creature.CreatureScript
import yo.lib.gl.town.street.Street

/**
 * Walks a creature along its street, with its walk animation, toward the end [targetAnchor] names
 * (Direction.LEFT or Direction.RIGHT), and finishes past that end.
 */
class StreetWalkScript(creature: Creature, private val street: Street) : CreatureScript(creature) {
    var targetAnchor = Direction.RIGHT

    override fun doStart() {
        super.doStart()
        // Faces the end it walks to.
        creature.direction = targetAnchor
        creature.body.setAnimationName(CreatureBody.WALK_ANIMATION)
        // The animation follows the script's play state, so a paused script freezes the walk too.
        creature.body.setPlay(isPlay)
        creature.body.startAnimation()
    }

    override fun doPlay(value: Boolean) {
        creature.body.setPlay(value)
    }

    override fun doTick(elapsed: Long) {
        creature.updateXSpeed()
        // vx is per second and elapsed in ms: at vx 50, a 20 ms tick moves 1 unit.
        val x = creature.worldX + creature.vx * elapsed / 1000
        creature.worldX = x
        // The position isn't clamped, so the creature may finish slightly past the end.
        val isOut = if (targetAnchor == Direction.RIGHT) x >= street.x2 else x <= street.x1
        if (isOut) finish()
    }
}
