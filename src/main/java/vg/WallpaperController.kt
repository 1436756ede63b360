package vg

import landscape.wallpaper.WallpaperScreenController
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.wallpaper.Wallpaper

/**
 * The live wallpaper's controller. Once the engine's scene is built it makes the screen
 * controller on the engine's renderer, with the wait screen; from start() on, the screen shows the
 * engine's landscape, which plays while the engine is not paused and follows the root box (the
 * home screen's scroll, the lock screen). The screen's work runs on the GL thread.
 */
class WallpaperController(private val engine: Wallpaper.WallpaperEngine) {
    /**
     * Set by initialize(), cleared by dispose(); null means there is no screen.
     */
    private var screenController: WallpaperScreenController? = null
    /**
     * True from the queued start until dispose(); stop and restart do nothing before it.
     */
    private var isStarted = false

    private val rootListener = EventListener<Event> { applyRoot() }

    /**
     * On the GL thread, as the engine builds its scene.
     */
    fun initialize() {
        val controller = WallpaperScreenController(engine, engine.view.surface.renderer)
        controller.initWaitScreen()
        screenController = controller
    }

    /**
     * The engine has its landscape: the screen shows it instead of the wait screen, and it plays.
     */
    fun start() {
        // Queued to the GL thread, where the screen's work runs; the engine may be destroyed by
        // then.
        engine.eventQueue.add {
            if (engine.isDestroyed) return@add
            val controller = checkNotNull(screenController)
            controller.start(checkNotNull(engine.view.landscape))
            // The wait screen is done with once the landscape shows.
            controller.waitScreenController.dispose()
            // Listens before applying once, so the current root shows and later changes follow.
            engine.view.root.onChange.add(rootListener)
            isStarted = true
            applyRoot()
            controller.screen.landscapeController.start()
        }
    }

    /**
     * The engine is paused: the landscape stops.
     */
    fun stop() {
        // Checked twice: here to skip queuing before start, and in the queued work because
        // dispose() may run first.
        if (!isStarted) return
        engine.eventQueue.add {
            if (isStarted) checkNotNull(screenController).screen.landscapeController.setPlay(false)
        }
    }

    /**
     * The engine resumes: the landscape plays again from where the home screen is.
     */
    fun restart() {
        if (!isStarted) return
        engine.eventQueue.add {
            if (isStarted) checkNotNull(screenController).screen.landscapeController.start()
        }
    }

    fun dispose() {
        // A second dispose(), or one before initialize(), does nothing.
        val controller = screenController ?: return
        if (isStarted) {
            isStarted = false
            engine.view.root.onChange.remove(rootListener)
        }
        controller.dispose()
        screenController = null
    }

    private fun applyRoot() {
        val screen = checkNotNull(screenController).screen
        val root = engine.view.root
        screen.landscapeController.setScrollRatio(root.viewport.offset)
        screen.setTopCoverVisible(root.isKeyguardLocked)
    }

    companion object {
        /**
         * The live wallpaper may run; the start turns it on.
         */
        @JvmField
        var enabled = false
    }
}
