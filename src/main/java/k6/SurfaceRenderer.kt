package k6

import android.opengl.GLSurfaceView
import android.os.SystemClock
import core.ThreadHub
import f6.EventQueue
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import render.Renderer
import rs.lib.mp.event.EventStream
import rs.lib.mp.pixi.RendererHost
import rs.lib.mp.pixi.Stage
import sound.SoundManager

/**
 * Draws a display tree on a GL view, as the view's renderer. When the GL surface is created it
 * makes the [renderer] with its stage and host (once; a second creation means the GL context was
 * lost) and dispatches [surfaceEvents]; the renderer takes each size of the surface; a frame is
 * drawn at most [setFrameRate] times a second while the renderer is not paused. Work for the GL
 * thread goes through [eventQueue].
 */
class SurfaceRenderer(
    val name: String,
    private val glView: GLSurfaceView,
    private val rendererFactory: RendererHost.Factory,
) : GLSurfaceView.Renderer {
    val eventQueue = EventQueue(glView)

    /**
     * Dispatched on the GL thread each time the GL surface is created.
     */
    val surfaceEvents = EventStream<Any>()

    lateinit var renderer: Renderer
        private set
    private lateinit var rendererHost: RendererHost

    /**
     * The GL surface exists, and with it the renderer.
     */
    var isCreated = false
        private set

    private var frameMs = 0L
    private var lastFrameTime = 0L

    val stage: Stage
        get() = renderer.stage

    /**
     * The surface is created and sized, and its renderer draws.
     */
    val isVisible: Boolean
        get() = isCreated && renderer.isInitialized() && !renderer.isIdle()

    fun setFrameRate(fps: Int) {
        // 1000 / fps: 60 gives 16 ms between frames; fps must be above 0, as 0 throws
        // ArithmeticException.
        frameMs = 1000L / fps
    }

    /**
     * The sounds that pause with the renderer.
     */
    fun setSoundManager(soundManager: SoundManager) {
        // renderer is lateinit: call this only after the surface was created.
        renderer.soundManager = soundManager
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // A lost GL context calls this again; the renderer and host are kept and only the event
        // fires again.
        if (!isCreated) {
            // The calling thread's controller, or the main thread's when it has none.
            val controller = ThreadHub.currentController() ?: ThreadHub.getMainThread()
            renderer = Renderer(controller, glView)
            renderer.name = name
            rendererHost = rendererFactory.create(renderer)
            isCreated = true
        }
        surfaceEvents.dispatch(null)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        renderer.setSize(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // An idle renderer draws nothing and leaves lastFrameTime as it was.
        if (renderer.isIdle()) return
        val now = SystemClock.uptimeMillis()
        // Frames sooner than frameMs after the last drawn one are skipped; with frameMs 0 every
        // frame draws.
        if (now - lastFrameTime < frameMs) return
        lastFrameTime = now
        renderer.renderFrame(stage)
    }

    /**
     * Drops the waiting GL work and the renderer's stage.
     */
    fun dispose() {
        eventQueue.dispose(true)
        // The renderer exists only once the surface was first created.
        if (isCreated) renderer.dispose()
    }
}
