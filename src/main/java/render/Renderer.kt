package render

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.thread.ThreadController

/**
 * The app's renderer of a GL surface: the display tree's renderer with its stage. While paused it
 * renders no frames; resuming resumes the stage too.
 */
class Renderer(threadController: ThreadController) : MpPixiRenderer(threadController) {
    val stage = Stage(this)

    var isPaused = false
        private set

    fun setPaused(paused: Boolean) {
        if (isPaused == paused) return
        isPaused = paused
        if (!paused) stage.onResume()
    }
}
