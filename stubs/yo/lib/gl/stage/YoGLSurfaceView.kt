/*
 * Stand-in for the app's GL surface view. There is no GL thread or context under Robolectric: the
 * renderer (the stand-in MpPixiRenderer) and the stage live on the main thread, the surface counts
 * as created when the view is attached to a window, frames are rendered every 16 ms while it is
 * attached and the renderer is not paused (a requested frame comes with the next one), and the
 * view's size is the renderer's.
 */
package yo.lib.gl.stage

import android.app.Activity
import android.opengl.GLSurfaceView
import core.ThreadHub
import renderhost.PixiRendererHost
import render.Renderer
import rs.lib.mp.pixi.Stage

abstract class YoGLSurfaceView(activity: Activity) : GLSurfaceView(activity) {
    val renderer = Renderer(ThreadHub.getMainThread(), this)
    private val stage = renderer.stage
    private var isSurfaceCreated = false

    init {
        PixiRendererHost(renderer)
    }

    fun getStage(): Stage = stage

    /**
     * Called once, when the GL surface exists.
     */
    protected abstract fun doGlSurfaceCreated()

    private val frame: () -> Unit = {
        if (!renderer.isIdle()) renderer.renderFrame(stage)
        scheduleFrame()
    }

    private fun scheduleFrame() {
        renderer.threadController.postDelayed(frame, FRAME_MS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isSurfaceCreated) {
            isSurfaceCreated = true
            doGlSurfaceCreated()
        }
        scheduleFrame()
    }

    /**
     * Frames are rendered every 16 ms anyway; there is no GL thread to wake.
     */
    override fun requestRender() {
    }

    override fun onDetachedFromWindow() {
        renderer.threadController.cancelLambda(frame)
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderer.setSize(w, h)
    }

    fun dispose() {
        doDispose()
    }

    protected open fun doDispose() {
        stage.dispose()
    }

    private companion object {
        const val FRAME_MS = 16L
    }
}
