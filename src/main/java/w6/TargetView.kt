package w6

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.pixi.Container

/**
 * The stage's stand-in for a button that a guide points at: a box over the button's place, with
 * an [AlphaSkin] that the guide lights while it shows.
 */
class TargetView : Container() {
    val skin = AlphaSkin()

    /**
     * Fires when the view leaves the stage, so what points at it goes too.
     */
    val onHide = EventStream<Event>()

    init {
        // The skin starts fully transparent, so the box shows nothing until a guide lights it.
        skin.skinAlpha = 0f
        addChild(skin)
    }

    /**
     * The skin always covers the whole box.
     */
    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)
        skin.setSize(width, height)
    }

    override fun doStageRemoved() {
        onHide.dispatch(Event("hide"))
    }
}
