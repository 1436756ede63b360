package yo.lib.mp.gl.landscape.core

import ad.LandscapeContext
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape loaded by a [LandscapeLoadTask]: its info, and its view once built from the
 * manifest.
 */
class Landscape(val context: LandscapeContext, val info: LandscapeInfo) {
    private var myView: LandscapeView? = null

    /**
     * Throws before setView and after dispose(); ask hasView() first.
     */
    val view: LandscapeView
        get() = checkNotNull(myView) { "The landscape has no view" }

    /**
     * The width of the landscape's content, from its manifest.
     */
    var contentWidth = 0f
        internal set

    private var disposed = false

    fun hasView(): Boolean = myView != null

    /**
     * True once the view is built from the manifest.
     */
    fun isInitialised(): Boolean = hasView()

    fun isDisposed(): Boolean = disposed

    fun requireInfo(): LandscapeInfo = info

    private val surpriseController = SurpriseController()

    fun getSurpriseController(): SurpriseController = surpriseController

    internal fun setView(view: LandscapeView) {
        myView = view
    }

    fun dispose() {
        // The view is dropped after its dispose, so view throws from here on.
        disposed = true
        myView?.dispose()
        myView = null
    }
}
