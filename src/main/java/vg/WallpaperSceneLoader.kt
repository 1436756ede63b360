package vg

import core.Log
import core.ThreadHub
import host.Host
import rs.lib.mp.task.Task
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.wallpaper.Wallpaper

/**
 * Brings up a wallpaper engine's scene beside its GL surface. From start() on it waits for the
 * app model (the host's model task) and for the GL surface, until onSurfaceReady() ends that
 * wait. Then the engine builds its scene on the GL thread, the landscape of the home location
 * loads into it, and the engine gets it on the main thread (onLocationReady). cancel() drops what
 * is left.
 */
class WallpaperSceneLoader(private val engine: Wallpaper.WallpaperEngine) {
    private var isModelReady = false
    private var isSurfaceReady = false
    private var isLoading = false
    private var isCancelled = false
    private var loadTask: LandscapeLoadTask? = null
    private var landscape: Landscape? = null

    fun start() {
        engine.subscribeListeners()
        Host.getInstance().startModelTask {
            isModelReady = true
            load()
        }
    }

    /**
     * Called when the GL surface is ready.
     */
    fun onSurfaceReady() {
        isSurfaceReady = true
        load()
    }

    fun cancel() {
        isCancelled = true
        // A load not yet queued is stopped by the flag checked in load().
        loadTask?.cancel()
    }

    /**
     * The landscape loaded, null before.
     */
    fun getLandscape(): Landscape? = landscape

    private fun load() {
        // Runs once both model and surface are ready, whichever comes last; isLoading keeps it to
        // a single load.
        if (isCancelled || !isModelReady || !isSurfaceReady || isLoading) return
        isLoading = true
        // Resolved on the calling thread before queuing, for the home location.
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(LocationId.HOME)
        engine.eventQueue.add {
            // Checked again on the GL thread, because cancel() or destroy may come between queuing
            // and running.
            if (isCancelled || engine.isDestroyed) return@add
            engine.initScene()
            val task = LandscapeLoadTask(engine.landscapeContext, landscapeId)
            task.onFinishCallback = Task.Callback {
                // The task may finish on another thread; the result is handed to the main thread.
                ThreadHub.getMainThread().post { onLoadFinish(task) }
            }
            loadTask = task
            task.start()
        }
    }

    private fun onLoadFinish(task: LandscapeLoadTask) {
        // A finish after cancel() or destroy is dropped, and the engine is not told.
        if (isCancelled || engine.isDestroyed) return
        val landscape = task.landscape
        // A failed load is only logged; it is not retried, since isLoading stays set.
        if (landscape == null) {
            Log.warning("WallpaperSceneLoader, the landscape did not load, error=" + task.error)
            return
        }
        this.landscape = landscape
        engine.onLocationReady()
    }
}
