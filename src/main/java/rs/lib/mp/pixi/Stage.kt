package rs.lib.mp.pixi

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.gl.display.BoxManager
import w6.UiManager

/**
 * The root of a display tree, drawn by its renderer. Pointer events enter here: a press goes to
 * the object under the point, which then receives the moves and the release too, wherever they
 * are; each event bubbles up through the parents while propagate stays true.
 */
class Stage(val renderer: MpPixiRenderer) : Container() {
    val boxManager = BoxManager(this)
    val uiManager = UiManager()
    private var captured: DisplayObject? = null

    /**
     * Dispatched when the renderer's size changes.
     */
    val resizeEvent = EventStream<Any>()

    /**
     * The stage's pointer: every press that enters the stage, wherever it lands.
     */
    val pointer = Pointer()

    init {
        setStageRecursive(this)
        renderer.resizeSignal.add { resizeEvent.dispatch() }
    }

    /**
     * True while the host is paused, between onPause() and onResume().
     */
    var isPaused = false
        private set

    fun onPause() {
        isPaused = true
    }

    fun onResume() {
        isPaused = false
    }

    /**
     * The size of the screen the renderer draws, in pixels.
     */
    val screenWidth: Float
        get() = renderer.width.toFloat()

    val screenHeight: Float
        get() = renderer.height.toFloat()

    /**
     * Debug drawing switches of the stage; 0 for none.
     */
    var flags = 0
        private set

    fun setFlags(value: Int) {
        flags = value
    }

    fun dispatchPointerEvent(e: PointerEvent) {
        // Transforms are brought up to date first, so the hit test sees current positions.
        updateWorldTransform()
        // A press always hit-tests. Moves and releases go to the captured object, and hit-test
        // only when nothing is captured.
        val target = if (e.isDown() || captured == null) hitTest(Point(e.getX(), e.getY())) else captured
        // A press captures its target, even a null one. A release ends the capture, and moves keep
        // it.
        captured = if (e.isDown()) target else if (e.isUp()) null else captured
        e.target = target
        // The stage's pointer hears every press before the target does, even when nothing is hit.
        if (e.isDown()) pointer.onPress.dispatch(e)
        var o = target
        // Bubbling stops as soon as a listener clears propagate.
        while (o != null && e.propagate) {
            o.onMotion.dispatch(e)
            o = o.parent
        }
    }

    class Pointer {
        val onPress = EventStream<Event>()
    }
}
