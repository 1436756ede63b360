package controller

import core.Log
import engine.BaseWindow
import rs.lib.mp.task.Task
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask

/**
 * Shows landscapes in a window's landscape panel: a selection loads the landscape and then puts
 * it in the panel's host in place of the one shown. While it loads the request is pending; a new
 * selection cancels it.
 */
class AndroidLandscapeSelector(private val window: BaseWindow) {
    private var pendingRequest: LandscapeSelectionRequest? = null
    private var loadTask: LandscapeLoadTask? = null

    fun getPendingRequest(): LandscapeSelectionRequest? = pendingRequest

    fun select(request: LandscapeSelectionRequest) {
        val host = window.getScreen().getLandscapePanel().landscapeHost
        // Set before loading; cleared only when this load finishes as the current one.
        pendingRequest = request
        load(LandscapeLoadTask(host.context, request.landscapeId), request.inside)
    }

    /**
     * Loads the landscape shown afresh, so that it starts from its beginning (for video capture).
     */
    fun reset() {
        val host = window.getScreen().getLandscapePanel().landscapeHost
        if (!host.hasLandscape()) return
        // Reselecting the same id reloads it; inside stays false, so no back step is pushed.
        select(LandscapeSelectionRequest(this, host.landscape.info.id))
    }

    /**
     * Runs the load and shows its landscape; with [inside], going back shows the previous one.
     */
    fun load(task: LandscapeLoadTask, inside: Boolean) {
        // One load at a time: an earlier load still running is cancelled.
        loadTask?.let { if (it.isRunning) it.cancel() }
        val panel = window.getScreen().getLandscapePanel()
        val host = panel.landscapeHost
        // Taken before the new landscape attaches, for the back step.
        val previousId = if (host.hasLandscape()) host.landscape.info.id else null
        loadTask = task
        task.onFinishCallback = Task.Callback {
            // A load replaced by a later one stops here, so it cannot clear the newer request.
            if (loadTask !== task) return@Callback
            pendingRequest = null
            loadTask = null
            val landscape = task.landscape
            // A disposed window, a cancel or no landscape means nothing attaches; only an error is
            // logged.
            if (window.isDisposed() || task.isCancelled || landscape == null) {
                task.error?.let { Log.error("landscape not loaded: ${task.landscapeId}, $it") }
                return@Callback
            }
            host.attachLandscape(landscape)
            panel.invalidate()
            if (inside && previousId != null) {
                // Going back is a fresh selection with inside false, so it pushes no further back
                // step.
                window.getNavigation().push { select(LandscapeSelectionRequest(this, previousId)) }
            }
        }
        task.start()
    }
}
