package text

import w6.UiComponent

/**
 * A line of text. Glyphs are not measured (the GL renderer is a stand-in): each character counts
 * as CHAR_WIDTH of the font size wide and the line as LINE_HEIGHT of it high, unless the field is
 * given a size.
 */
class TextField(private val fontSize: Float = 16f) : UiComponent() {
    private var value = ""

    val text: String
        get() = value

    fun setText(text: String) {
        // Setting the same text again skips invalidate(), so no new layout is done.
        if (value == text) return
        value = text
        invalidate()
    }

    override fun doLayout() {
        // An unset size is NaN. For example, "Hello" at font size 16 is 5 * 16 * 0.6 = 48 wide and
        // 16 * 1.2 = 19.2 high.
        val w = if (explicitWidth.isNaN()) value.length * fontSize * CHAR_WIDTH else explicitWidth
        val h = if (explicitHeight.isNaN()) fontSize * LINE_HEIGHT else explicitHeight
        setSize(w, h, false)
    }

    private companion object {
        const val CHAR_WIDTH = 0.6f
        const val LINE_HEIGHT = 1.2f
    }
}
