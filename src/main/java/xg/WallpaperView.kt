package xg

import k6.SurfaceRenderer
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Stage
import yo.lib.mp.gl.landscape.core.Landscape
import yo.wallpaper.Wallpaper

/**
 * What a wallpaper engine shows on its GL surface: the [surface] renderer with its [stage], and,
 * once the surface is ready, the [root] box over the stage, sized with it; the [landscape] shown.
 */
class WallpaperView(private val engine: Wallpaper.WallpaperEngine, val surface: SurfaceRenderer) {
    lateinit var root: WallpaperRoot
        private set

    var landscape: Landscape? = null
        private set

    val stage: Stage
        get() = surface.stage

    private val resizeListener = EventListener<Any> { updateRootSize() }

    /**
     * On the GL thread, once the surface and its renderer exist (again, after a lost context).
     */
    fun onSurfaceReady() {
        // After a lost context the root exists already, so the same root and its one listener are
        // kept.
        if (::root.isInitialized) return
        root = WallpaperRoot()
        updateRootSize()
        stage.resizeEvent.add(resizeListener)
    }

    fun setLandscape(landscape: Landscape) {
        this.landscape = landscape
        // Asks for a frame so the new landscape shows without waiting for another change.
        engine.glView.requestRender()
    }

    fun release() {
        // The listener was added only together with the root.
        if (::root.isInitialized) stage.resizeEvent.remove(resizeListener)
        surface.dispose()
    }

    private fun updateRootSize() {
        root.setSize(stage.screenWidth, stage.screenHeight)
    }
}
