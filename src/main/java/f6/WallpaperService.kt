package f6

import android.opengl.GLSurfaceView
import android.view.SurfaceHolder

/**
 * A live wallpaper drawn with OpenGL ES: each engine draws through a GL view on its surface, whose
 * renderer makes the frames on the view's GL thread while the engine is visible.
 */
abstract class WallpaperService : android.service.wallpaper.WallpaperService() {

    /**
     * An engine that hands its surface to its [glView] and pauses the view while it is hidden.
     */
    open inner class Engine : android.service.wallpaper.WallpaperService.Engine() {
        /**
         * One GL view per engine, drawing on that engine's surface.
         */
        val glView = WallpaperGLSurfaceView(this@WallpaperService)

        /**
         * The OpenGL ES version of the GL context (2 for OpenGL ES 2.0).
         */
        fun setDrawMode(version: Int) {
            // Must come before setRenderer(): GLSurfaceView rejects it afterwards.
            glView.setEGLContextClientVersion(version)
        }

        fun setTouchEnabled(enabled: Boolean) {
            setTouchEventsEnabled(enabled)
        }

        /**
         * The renderer that draws the frames; set once, before the surface is handed on.
         */
        fun setRenderer(renderer: GLSurfaceView.Renderer) {
            // GLSurfaceView throws IllegalStateException when a renderer is set a second time.
            glView.setRenderer(renderer)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // The view gets the surface only after the engine has taken it.
            glView.surfaceCreated(holder)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            glView.surfaceChanged(holder, format, width, height)
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            // The view lets go of the surface before the engine does, while the surface is still
            // valid.
            glView.surfaceDestroyed(holder)
            super.onSurfaceDestroyed(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            // Visibility alone drives the GL view's pause and resume.
            if (visible) onResume() else onPause()
        }

        /**
         * The engine was hidden: the GL view stops drawing.
         */
        open fun onPause() {
            glView.onPause()
        }

        /**
         * The engine shows again: the GL view draws again.
         */
        open fun onResume() {
            glView.onResume()
        }

        override fun onDestroy() {
            super.onDestroy()
            // The view is disposed after the engine has been destroyed.
            glView.dispose()
        }
    }
}
