/*
 * An event carrying a scroll's two source events, its x and y deltas and a step count.
 */
package rs.lib.mp.pixi

import rs.lib.mp.event.Event

class RsScrollEvent(
    val sourceEvent: PixiEvent,
    val motionEvent: PixiEvent,
    val deltaX: Float,
    val deltaY: Float,
    val step: Int
) : Event("RsScrollEvent")
