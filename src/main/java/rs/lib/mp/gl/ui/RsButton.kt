package rs.lib.mp.gl.ui

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import text.TextField
import w6.Pressable
import w6.UiComponent

/**
 * A button: a text label on a skin. It is as big as the label plus padding unless given a size;
 * the skin fills it and shows its pressed look while the button is held.
 */
open class RsButton : UiComponent() {
    val label = TextField()
    private var skin: DisplayObject? = null

    init {
        // Hit tests only find interactive objects, so without this the button takes no presses.
        isInteractive = true
        addChild(label)
        // A new text changes the button's size.
        label.invalidateStream.add { invalidate() }
    }

    /**
     * Sets the skin drawn behind the label.
     */
    fun setDefaultSkin(value: DisplayObject) {
        skin?.let { removeChild(it) }
        skin = value
        // Index 0 keeps the skin under the label. The old skin is removed first, so only one is
        // drawn.
        addChildAt(value, 0)
        invalidate()
    }

    override fun doLayout() {
        // Validated first, so the label's size is current before it sizes the button.
        label.validate()
        // NaN means no size was given. Example: an 80 by 20 label gives a 112 by 36 button.
        val w = if (explicitWidth.isNaN()) label.width + 2 * PADDING_X else explicitWidth
        val h = if (explicitHeight.isNaN()) label.height + 2 * PADDING_Y else explicitHeight
        // A given size smaller than the label gives a negative offset, so the label overhangs on
        // both sides.
        label.setX((w - label.width) / 2)
        label.setY((h - label.height) / 2)
        (skin as? Container)?.setSize(w, h)
        setSize(w, h, false)
    }

    override fun doPress(pressed: Boolean) {
        (skin as? Pressable)?.setPressed(pressed)
    }

    private companion object {
        const val PADDING_X = 16f
        const val PADDING_Y = 8f
    }
}
