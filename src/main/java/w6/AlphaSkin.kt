package w6

import rs.lib.mp.pixi.Container

/**
 * A plain button skin: a box of one colour that its button sizes, filled at skinAlpha. The fill
 * turns opaque while the button is held, and where the button reaches below the label boundary, so
 * the labels do not show through it. Nothing is drawn here: the GL renderer is a stand-in.
 */
class AlphaSkin : Container(), Pressable {
    /**
     * Opacity of the fill of a button that is up, above the boundary.
     */
    var skinAlpha = 0.5f
        set(value) {
            field = value
            updateAlpha()
        }

    /**
     * Whether the pressed look is shown.
     */
    var isDown = false
        private set

    private var belowBoundary = false

    /**
     * Whether a guide points at the button: the fill is opaque then, as when it is held.
     */
    var isHighlighted = false
        private set

    init {
        // The initial skinAlpha does not run its setter, so the alpha is applied here.
        updateAlpha()
    }

    override fun setPressed(value: Boolean) {
        isDown = value
        updateAlpha()
    }

    fun setBelowBoundary(value: Boolean) {
        belowBoundary = value
        updateAlpha()
    }

    fun startHighlight() {
        isHighlighted = true
        updateAlpha()
    }

    fun stopHighlight() {
        isHighlighted = false
        updateAlpha()
    }

    private fun updateAlpha() {
        // Held, below the boundary or highlighted each make it opaque; skinAlpha 0.5 applies only
        // when none of these holds.
        alpha = if (isDown || belowBoundary || isHighlighted) 1f else skinAlpha
    }
}
