/*
 * Stand-in for the GL view that a wallpaper engine draws through: a GLSurfaceView on the engine's
 * surface, whose own GL thread makes the EGL context and calls the renderer. There is no GL thread
 * or EGL under Robolectric: the renderer's calls run on the main thread instead. Once the surface
 * is handed over, onSurfaceCreated comes first, then onSurfaceChanged with each new size; queued
 * events run even while paused; while resumed, onDrawFrame runs every 16 ms in continuous mode,
 * else once per requestRender().
 */
package f6

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceHolder

class WallpaperGLSurfaceView(context: Context) : GLSurfaceView(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var renderer: Renderer? = null
    private var mode = RENDERMODE_CONTINUOUSLY
    private var hasSurface = false
    private var isGlSurfaceCreated = false
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    private var isSizeChanged = false
    private var isPaused = false
    private var isRenderRequested = true
    private var isDisposed = false
    private val events = ArrayList<Runnable>()

    /**
     * When the next step is due, 0 while none is scheduled.
     */
    private var stepTime = 0L
    private val step = Runnable {
        stepTime = 0L
        runStep()
    }

    override fun setRenderer(renderer: Renderer) {
        check(this.renderer == null) { "setRenderer has already been called for this instance." }
        this.renderer = renderer
    }

    override fun setRenderMode(renderMode: Int) {
        mode = renderMode
        schedule(0)
    }

    override fun getRenderMode(): Int = mode

    override fun requestRender() {
        isRenderRequested = true
        schedule(0)
    }

    override fun queueEvent(r: Runnable) {
        events.add(r)
        schedule(0)
    }

    override fun onPause() {
        // GLSurfaceView drops the EGL context on pause by default, so onSurfaceCreated runs again
        // on resume; here it does not.
        isPaused = true
    }

    override fun onResume() {
        isPaused = false
        requestRender()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
        schedule(0)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        surfaceWidth = w
        surfaceHeight = h
        isSizeChanged = true
        requestRender()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
    }

    /**
     * The engine is gone: nothing more runs.
     */
    fun dispose() {
        isDisposed = true
        handler.removeCallbacks(step)
    }

    private fun schedule(delay: Long) {
        if (isDisposed) return
        val time = SystemClock.uptimeMillis() + delay
        if (stepTime != 0L && stepTime <= time) return
        handler.removeCallbacks(step)
        stepTime = time
        handler.postAtTime(step, time)
    }

    private fun runStep() {
        val renderer = renderer ?: return
        if (isDisposed || !hasSurface) return
        if (!isGlSurfaceCreated) {
            isGlSurfaceCreated = true
            // GL and config are null here; GLSurfaceView passes real ones.
            renderer.onSurfaceCreated(null, null)
        }
        if (isSizeChanged) {
            isSizeChanged = false
            renderer.onSurfaceChanged(null, surfaceWidth, surfaceHeight)
        }
        while (events.isNotEmpty()) {
            events.removeAt(0).run()
        }
        if (isPaused) return
        if (mode == RENDERMODE_CONTINUOUSLY || isRenderRequested) {
            isRenderRequested = false
            renderer.onDrawFrame(null)
        }
        if (mode == RENDERMODE_CONTINUOUSLY) schedule(FRAME_MS)
    }

    private companion object {
        const val FRAME_MS = 16L
    }
}
