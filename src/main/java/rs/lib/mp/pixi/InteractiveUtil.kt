package rs.lib.mp.pixi

import rs.lib.mp.event.EventListener

/**
 * Joins display objects to what handles their pointer events.
 */
object InteractiveUtil {
    /**
     * [listener] gets the pointer events of [target], which takes them while [interactive].
     */
    @JvmStatic
    fun attach(target: DisplayObject, listener: EventListener<PointerEvent>, interactive: Boolean) {
        // A target that is not interactive takes no hits, though the listener stays added.
        target.isInteractive = interactive
        target.onMotion.add(listener)
    }
}
