package app.labels

import text.TextField
import yo.lib.mp.model.location.moment.MomentModel

/**
 * What the labels of a screen share: the moment they show, the text fields they are made of and
 * the color (RGB) and alpha of their text, white and opaque until the screen sets them.
 */
class LabelHost(val model: MomentModel) {
    /**
     * RGB only, with no alpha byte; the alpha is kept apart in labelAlpha, where 1 is opaque.
     */
    private var labelColor = 0xFFFFFF
    private var labelAlpha = 1f

    fun createTextField(text: String): TextField = TextField().apply { setText(text) }

    fun getLabelColor(): Int = labelColor

    fun getLabelAlpha(): Float = labelAlpha

    /**
     * Sets the labels' text color and alpha; each label takes them on its next updateColors().
     */
    fun setLabelColor(color: Int, alpha: Float) {
        labelColor = color
        labelAlpha = alpha
    }
}
