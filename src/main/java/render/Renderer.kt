package render

import android.opengl.GLSurfaceView
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.thread.ThreadController
import screen.WindowScreen
import sound.SoundManager
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * The app's renderer of one GL surface: the display tree's renderer with the [stage] it draws.
 * While paused it is idle, drawing nothing, and its [soundManager]'s sounds pause too;
 * [requestRender] asks the surface for a frame, [frameDrawer] draws one.
 */
class Renderer(threadController: ThreadController, val surface: GLSurfaceView) : MpPixiRenderer(threadController) {
    val stage = Stage(this)

    /**
     * When null, pausing changes only the drawing.
     */
    var soundManager: SoundManager? = null

    /**
     * The window screen on the stage, set when the screen is made.
     */
    lateinit var homeView: WindowScreen

    /**
     * Draws a frame of the stage when the GL surface asks for one.
     */
    val frameDrawer = object : GLSurfaceView.Renderer {
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {}

        // Called on the GL thread whenever the surface resizes; this size makes isInitialized
        // true.
        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) = setSize(width, height)

        override fun onDrawFrame(gl: GL10?) = renderFrame(stage)
    }

    private var isPaused = false

    /**
     * The surface has given the renderer its size.
     */
    fun isInitialized(): Boolean = width > 0 && height > 0

    fun isIdle(): Boolean = isPaused

    fun setPaused(paused: Boolean) {
        // Setting the same state again is a no-op, so sounds are not paused or resumed twice.
        if (isPaused == paused) return
        isPaused = paused
        soundManager?.setPaused(paused)
        // Resuming asks for a frame at once instead of waiting for the next request.
        if (!paused) requestRender()
    }

    fun requestRender() {
        surface.requestRender()
    }

    fun dispose() {
        stage.dispose()
    }
}
