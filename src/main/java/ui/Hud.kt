package ui

import rs.lib.mp.gl.display.LayoutBox

/**
 * The controls over a landscape, on the whole screen.
 */
class Hud : LayoutBox() {
    init {
        // Every Hud carries the display name "hud".
        name = "hud"
    }
}
