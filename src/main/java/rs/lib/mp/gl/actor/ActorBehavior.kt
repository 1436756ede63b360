package rs.lib.mp.gl.actor

import rs.lib.mp.script.Script

/**
 * A script that moves or animates one actor.
 */
open class ActorBehavior(@JvmField val actor: Actor) : Script()
