/*
 * Owns the stage content of the wallpaper renderer. start picks a tablet or phone screen, inserts
 * it under the existing children, initializes it with the landscape, and keeps its size matched to
 * the stage through resize events. dispose closes the active window and the wait screen only if
 * the renderer is initialized, and the screen only if start ran. It always disposes the renderer
 * last.
 */
package landscape.wallpaper

import device.DeviceInfo
import render.Renderer
import rs.lib.mp.event.EventListener
import waitscreen.WaitScreenController
import yo.lib.mp.gl.landscape.core.Landscape
import yo.wallpaper.Wallpaper

class WallpaperScreenController(val engine: Wallpaper.WallpaperEngine, val renderer: Renderer) {
    lateinit var screen: LandscapeScreenBase
    lateinit var waitScreenController: WaitScreenController
    private var screenAttached = false

    val stage
        get() = renderer.stage

    fun dispose() {
        if (renderer.isInitialized()) {
            val window = stage.uiManager.activeWindow
            window?.close()
            // waitScreenController is lateinit, so this relies on initWaitScreen having run
            // whenever the renderer is initialized.
            waitScreenController.dispose()
        }

        if (screenAttached) {
            screen.dispose()
            stage.resizeEvent.remove(screenSizeListener)
        }
        renderer.dispose()
    }

    fun start(landscape: Landscape) {
        screenAttached = true
        val newScreen: LandscapeScreenBase =
            if (DeviceInfo.isTablet()) {
                TabletScreen(engine)
            } else {
                PhoneScreen(engine)
            }
        screen = newScreen
        // Index 0 places the screen behind the stage's existing children.
        stage.addChildAt(newScreen, 0)

        // The screen is added to the stage before initLandscape, because initLandscape requires
        // getStage() to be non-null.
        newScreen.initLandscape(landscape)
        // Applies the current size once; the listener added next handles later stage resizes.
        updateScreenSize()
        stage.resizeEvent.add(screenSizeListener)
    }

    fun initWaitScreen() {
        waitScreenController = WaitScreenController(renderer)
        waitScreenController.name = "Wallpaper"
    }

    private fun updateScreenSize() {
        screen.setSize(stage.screenWidth, stage.screenHeight)
        screen.apply()
    }

    private val screenSizeListener = EventListener<Any> {
        updateScreenSize()
    }
}
