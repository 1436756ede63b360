package yo.app

import ad.LandscapeContext
import rs.lib.mp.pixi.UiAtlasTask
import rs.lib.mp.task.CompositeTask
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask

/**
 * Loads what a window shows first, side by side: the UI atlas and the landscape of its location.
 */
class AndroidWindowPreloadTask(context: LandscapeContext, landscapeId: String) : CompositeTask() {
    // The assets ship only the xxhdpi bucket of the atlas.
    private val uiAtlasTask = UiAtlasTask(context.renderer, "ui", 2).apply { dpi = 4 }
    private val landscapeTask = LandscapeLoadTask(context, landscapeId)

    init {
        name = "windowPreload"
        add(uiAtlasTask, true)
        add(landscapeTask)
    }

    fun getUiAtlasTask(): UiAtlasTask = uiAtlasTask

    /**
     * Throws IllegalStateException when called before the landscape task has set its landscape.
     */
    fun getLandscape(): Landscape = checkNotNull(landscapeTask.landscape) { "no landscape" }
}
