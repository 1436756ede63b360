package rs.lib.mp.gl.actor

import rs.lib.mp.event.Event

/**
 * An event about an actor, such as that it has finished what it was doing.
 */
class Actor2dEvent(type: String, val actor: Actor) : Event(type)
