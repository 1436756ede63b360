package yo.lib.mp.gl.landscape.core

import ad.LandscapeContext
import landscape.LandscapeContextDelta
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container

/**
 * A live piece of a landscape. It joins a [LandscapeView] once (doInit), binds to the display
 * object at [path] in the view's content (names joined by "/"; the content itself when null)
 * while the view is on stage (doAttach, doDetach), follows the context's changes while attached
 * and plays with the view.
 */
open class LandscapePart(@JvmField val path: String? = null) {
    private var myView: LandscapeView? = null
    private var myContainer: Container? = null

    val view: LandscapeView
        get() = checkNotNull(myView) { "$this is not in a landscape view" }

    val context: LandscapeContext
        get() = view.context

    /**
     * The display object the part brings to life; there while attached.
     */
    val container: Container
        get() = checkNotNull(myContainer) { "$this is not attached" }

    /**
     * How far the part's things are from the viewer, in the landscape's units; NaN when it does
     * not matter.
     */
    var distance = Float.NaN

    var isAttached = false
        private set

    var isPlay = false
        private set

    private val onContextChange = EventListener<DeltaEvent> { e ->
        doLandscapeContextChange(e.delta as LandscapeContextDelta)
    }

    fun init(view: LandscapeView) {
        // A part joins one view only, and only once.
        check(myView == null) { "$this is already in a landscape view" }
        myView = view
        doInit()
    }

    fun attach() {
        // Attaching twice does nothing.
        if (isAttached) return
        var container = view.content
        // Each name must find a Container among the children; a missing name or another kind of
        // object throws.
        path?.split("/")?.forEach { container = container.getChildByName(it) as Container }
        myContainer = container
        // Set before doAttach, so doAttach can use container and already hears the context.
        isAttached = true
        context.onChange.add(onContextChange)
        doAttach()
    }

    fun detach() {
        if (!isAttached) return
        // The listener goes before doDetach, which still sees the container; the container is
        // cleared only after.
        context.onChange.remove(onContextChange)
        doDetach()
        isAttached = false
        myContainer = null
    }

    fun setPlay(play: Boolean) {
        // A repeated value is not passed on to doPlay.
        if (isPlay == play) return
        isPlay = play
        doPlay(play)
    }

    fun dispose() {
        // Detached first, so doDispose never runs on an attached part.
        detach()
        doDispose()
    }

    protected open fun doInit() {
    }

    protected open fun doAttach() {
    }

    protected open fun doDetach() {
    }

    protected open fun doDispose() {
    }

    protected open fun doPlay(play: Boolean) {
    }

    protected open fun doLandscapeContextChange(delta: LandscapeContextDelta) {
    }

    override fun toString(): String = "${javaClass.simpleName}($path)"
}
