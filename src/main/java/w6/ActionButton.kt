package w6

import rs.lib.mp.event.EventStream
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.pixi.PointerEvent

/**
 * A labelled button of the debug HUD on the theme's plain skin.
 */
class ActionButton : RsButton() {
    /**
     * Fires when the button is tapped.
     */
    val clickEvent: EventStream<PointerEvent>
        get() = onAction

    fun init() {
        // Call once after construction; the skin comes from a new Theme.
        setDefaultSkin(Theme().buttonSkin)
    }

    fun setLabel(text: String) {
        label.setText(text)
    }
}
