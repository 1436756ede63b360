package render

import android.opengl.GLSurfaceView
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.thread.ThreadController
import sound.SoundManager

/**
 * The app's renderer of one GL surface: the display tree's renderer with the [stage] it draws.
 * While paused it is idle, drawing nothing, and its [soundManager]'s sounds pause too;
 * [requestRender] asks the surface for a frame.
 */
class Renderer(threadController: ThreadController, private val surface: GLSurfaceView) : MpPixiRenderer(threadController) {
    val stage = Stage(this)

    var soundManager: SoundManager? = null

    private var isPaused = false

    /**
     * The surface has given the renderer its size.
     */
    fun isInitialized(): Boolean = width > 0 && height > 0

    fun isIdle(): Boolean = isPaused

    fun setPaused(paused: Boolean) {
        if (isPaused == paused) return
        isPaused = paused
        soundManager?.setPaused(paused)
        if (!paused) requestRender()
    }

    fun requestRender() {
        surface.requestRender()
    }

    fun dispose() {
        stage.dispose()
    }
}
