package panel

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.gl.display.LayoutBox

/**
 * The panel under a landscape that tells about it; [onChange] tells that what it shows changed.
 */
abstract class LandscapePanel : LayoutBox() {
    val onChange = EventStream<Event>()
}
