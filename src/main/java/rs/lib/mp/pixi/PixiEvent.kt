package rs.lib.mp.pixi

import rs.lib.mp.event.Event

/**
 * An input event on the display tree. It goes to the object under the point, then to its parents
 * while propagate stays true.
 */
open class PixiEvent(type: String) : Event(type) {
    /**
     * A handler sets this to false to keep the event from reaching further parents.
     */
    @JvmField
    var propagate = true

    /**
     * The object the event was first dispatched to.
     */
    @JvmField
    var target: DisplayObject? = null
}
