package panel

import rs.lib.mp.pixi.ColorRect

/**
 * A shade over the top of the screen, black at the edge fading out downwards, so that what the
 * system shows there (the clock, the status bar) stays readable over a bright sky.
 */
class TopCover : ColorRect() {
    init {
        setVertexColor(0, 0x80000000.toInt())
        setVertexColor(1, 0x80000000.toInt())
        setVertexColor(2, 0)
        setVertexColor(3, 0)
    }
}
