package yo.lib.mp.gl.landscape.core

import ad.LandscapeContext
import rs.lib.mp.pixi.Container

/**
 * Where a context's landscape shows in the display tree: it holds the view of the current
 * landscape, and a new landscape disposes the old one.
 */
class LandscapeHost(val context: LandscapeContext) : Container() {
    private var current: Landscape? = null

    val landscape: Landscape
        get() = checkNotNull(current) { "No landscape in the host" }

    fun hasLandscape(): Boolean = current != null

    /**
     * Shows the landscape instead of the current one; its parts hear that everything is new.
     */
    fun attachLandscape(landscape: Landscape) {
        current?.let {
            // The old landscape leaves the tree and is disposed before the new one comes in, so
            // only one view is shown.
            removeChild(it.view)
            it.dispose()
        }
        current = landscape
        addChild(landscape.view)
        // Dispatched last, when landscape already gives the new one.
        context.dispatchLandscapeChange()
    }

    override fun doDispose() {
        current?.dispose()
        current = null
        super.doDispose()
    }
}
