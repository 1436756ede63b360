/*
 * Adapts the generic landscape controller to the live wallpaper. Setup fixes the context's name,
 * clip mode, quality and animation flag, and sound comes from the engine. Horizontal scrolling
 * flows from setScrollRatio, which doStart also calls with engine.offset, into reflectXOffset.
 * That method combines the scroll with the landscape pivot and the wallpaper options, then
 * requests a GL redraw. Option changes are read on the caller's thread and applied through the
 * host's thread controller.
 */
package landscape.wallpaper

import ad.LandscapeContext
import options.WallpaperOptions
import core.Log
import core.MpRunnable
import sound.SoundManager
import core.DebugFlags
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeControllerBase
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.wallpaper.Wallpaper

class LandscapeWallpaperController(private val engine: Wallpaper.WallpaperEngine, host: LandscapeHost, context: LandscapeContext) :
    LandscapeControllerBase(host, context) {
    private var scrollRatio = 0.0f

    init {
        context.name = "Wallpaper"
        context.clipMode = "clip"
        context.quality = 4
        // Animation is turned off whenever debug flags are enabled.
        context.setAnimated(!DebugFlags.enabled)
    }

    override fun attachLandscape(landscape: Landscape) {
        super.attachLandscape(landscape)
        host.name = "Wallpaper"
    }

    override fun doStart() {
        setScrollRatio(engine.offset)
    }

    override fun doOptionsChange() {
        val isOn = WallpaperOptions.animation.isEnabled()
        host.threadController.post(
            object : MpRunnable {
                override fun run() {
                    host.context.setAnimated(isOn)
                    reflectXOffset()
                }
            },
        )
    }

    override fun getSoundManager(): SoundManager {
        return engine.soundManager
    }

    // Blends the landscape pivot with the wallpaper scroll offset into the view's scroll ratio.
    private fun reflectXOffset() {
        val landscape = host.landscape
        val panInfo = landscape.requireInfo().getOrientationInfo(1)
        // The pivot is taken as a fraction of content width from orientation info 1, with 0.5 used
        // when that info is absent.
        var pivotX = if (panInfo != null) panInfo.pivot.x / landscape.contentWidth else .5f
        if (!WallpaperOptions.isPivotEnabled()) {
            pivotX = 0f
        }
        val xOffset = if (WallpaperOptions.isScrollLocked()) 0f else scrollRatio
        // Maps the offset range 0..1 onto pivot..1. With pivot 0.3, offset 0 gives 0.3, 0.5 gives
        // 0.65 and 1 gives 1. With the pivot disabled the ratio equals the offset, and with
        // scrolling locked it equals the pivot.
        val scrollXRatio = (1 - pivotX) * xOffset + pivotX
        Log.debug("reflectCurrentXOffset(), pivotX=$pivotX, xOffset=$xOffset, scrollXRatio=$scrollXRatio")
        // Without a view the ratio is not applied, but a render is still requested.
        if (landscape.hasView()) {
            landscape.view.setScrollXRatio(scrollXRatio)
        }
        engine.glView.requestRender()
    }

    fun setScrollRatio(x: Float) {
        scrollRatio = x
        reflectXOffset()
    }
}
