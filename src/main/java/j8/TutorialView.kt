package j8

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.gl.display.LayoutBox
import rs.lib.mp.pixi.PointerEvent
import text.TextField
import w6.UiComponent
import x6.Localizer

/**
 * The swipe-down tutorial over the window's screen: after its delay a hint covers the screen and
 * takes the pointer. A swipe down completes it (SwipeDownCompleteAction); a tap instead gives it up
 * (SwipeDownCancelledAction). Either way [onComplete] fires once.
 */
class TutorialView(private val screen: LayoutBox) : UiComponent() {
    val onComplete = EventStream<Any>()

    private var delayMs = getDefaultDelay()
    private var pressY = Float.NaN
    private var completed = false
    private val hint = TextField()

    init {
        // Takes the pointer, so touches do not reach the screen under the hint.
        isInteractive = true
        hint.setText(Localizer.get("Swipe down to see the weather"))
        addChild(hint)
        onMotion.add { onPointer(it) }
    }

    fun setDelay(ms: Int) {
        delayMs = ms
    }

    fun start() {
        screen.threadController.postDelayed({
            // A tutorial disposed or completed within the delay never shows.
            if (!isDisposed && !completed) show()
        }, delayMs.toLong())
    }

    private fun show() {
        // Covers the whole screen at its size when shown.
        setSize(screen.width, screen.height)
        screen.addChild(this)
    }

    override fun doLayout() {
        hint.validate()
        hint.setX((width - hint.width) / 2)
        hint.setY((height - hint.height) / 2)
    }

    private fun onPointer(e: PointerEvent) {
        if (e.isDown()) {
            pressY = e.getY()
        } else if (e.isUp() && !pressY.isNaN()) {
            // Scaled to pixels: at scale 2 the finger has to move down more than 96 px.
            val swiped = e.getY() - pressY > SWIPE_DISTANCE * requireStage().uiManager.getScale()
            if (swiped) SwipeDownCompleteAction() else SwipeDownCancelledAction()
            complete()
        }
        // Every pointer event stops here, even the moves between press and release.
        e.propagate = false
    }

    private fun complete() {
        // Guards the single onComplete dispatch.
        if (completed) return
        completed = true
        parent?.removeChild(this)
        onComplete.dispatch(Event("complete"))
    }

    override fun doDispose() {
        parent?.removeChild(this)
        super.doDispose()
    }

    companion object {
        /**
         * How far, in density-independent pixels, a swipe goes down.
         */
        private const val SWIPE_DISTANCE = 48f

        fun getDefaultDelay(): Int = 3000
    }
}
