/*
 * Stand-in for the GL renderer of the display tree. There is no GL context under Robolectric:
 * this renderer keeps the renderer's size and thread and draws nothing.
 */
package rs.lib.mp.pixi

import rs.lib.mp.thread.ThreadController

open class MpPixiRenderer(val threadController: ThreadController) {
    var name = "renderer"
    var width = 0
        private set
    var height = 0
        private set

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }
}
