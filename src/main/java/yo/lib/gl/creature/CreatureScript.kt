package yo.lib.gl.creature

import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.ActorBehavior
import rs.lib.mp.pixi.PointerEvent

/**
 * A script of a creature: while it runs, it hears the pointer events on the creature (doMotion).
 */
open class CreatureScript(@JvmField val creature: Creature) : ActorBehavior(creature) {
    /**
     * The listener stays until finish, so events arriving while the script isn't running are
     * dropped.
     */
    private val onMotion = EventListener<PointerEvent> { e ->
        if (isRunning) doMotion(e)
    }

    override fun doStart() {
        creature.onMotion.add(onMotion)
    }

    override fun finish() {
        // Removed before super.finish() so no more motion reaches a finished script.
        creature.onMotion.remove(onMotion)
        super.finish()
    }

    protected open fun doMotion(e: PointerEvent) {
    }
}
