/*
 * Shows an optional icon followed by a text field in a row. It invalidates its layout only when
 * the text really changes.
 */
package app.scroll

import text.TextField
import k7.RowLayout
import rs.lib.mp.pixi.DisplayObject

internal class LabelBox : LayoutContainer {
    private val text: TextField
    constructor(icon: DisplayObject?, txt: TextField) : super(RowLayout()) {
        val layout = layout as RowLayout
        layout.setDirection(2)
        if (icon != null) {
            addChild(icon)
        }
        addChild(txt)
        text = txt
    }

    constructor(txt: TextField) : this(null as DisplayObject?, txt)

    fun setText(s: String?) {
        if (text.text == s) return
        // Null is stored as empty text.
        text.setText(s ?: "")
        invalidate()
    }

    val textField: TextField
        get() = text

    fun setSpacing(spacing: Float) {
        val layout = layout as RowLayout
        layout.setSpacing(spacing)
    }
}
