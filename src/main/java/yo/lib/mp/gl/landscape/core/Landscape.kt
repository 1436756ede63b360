package yo.lib.mp.gl.landscape.core

import ad.LandscapeContext
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape loaded by a [LandscapeLoadTask]: its info, and its view once built from the
 * manifest.
 */
class Landscape(val context: LandscapeContext, val info: LandscapeInfo) {
    private var myView: LandscapeView? = null

    val view: LandscapeView
        get() = checkNotNull(myView) { "The landscape has no view" }

    /**
     * The width of the landscape's content, from its manifest.
     */
    var contentWidth = 0f
        internal set

    fun hasView(): Boolean = myView != null

    fun requireInfo(): LandscapeInfo = info

    internal fun setView(view: LandscapeView) {
        myView = view
    }

    fun dispose() {
        myView?.dispose()
        myView = null
    }
}
