package yo.lib.gl.creature

import kotlin.math.abs
import kotlin.math.sign

/**
 * Lets a creature fall to the world y [targetY]: it speeds up by gravity and finishes there.
 */
class CreatureFallScript(creature: Creature, private val targetY: Float) : CreatureScript(creature) {
    private var speed = 0f

    override fun doStart() {
        super.doStart()
        speed = 0f
        // Already at the target: it finishes without a tick.
        if (creature.worldY == targetY) finish()
    }

    override fun doTick(elapsed: Long) {
        val dt = elapsed / 1000f
        // Speed grows by 2000 times dt: a 16 ms tick adds 32 units per second.
        speed += GRAVITY * dt
        val distance = targetY - creature.worldY
        val step = speed * dt
        // The last step lands exactly on targetY instead of overshooting it.
        if (step >= abs(distance)) {
            creature.worldY = targetY
            finish()
            return
        }
        creature.worldY += sign(distance) * step
    }

    private companion object {
        /**
         * World units per second squared.
         */
        const val GRAVITY = 2000f
    }
}
