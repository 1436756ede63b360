/*
 * Shows the day length from the host's model in a lazily created text field. Update sets the text,
 * and both update and updateColors reapply the host's label color and alpha.
 */
package app.labels

import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.model.location.moment.MomentModelUtil

class DayLengthLabel: BaseLabel() {
    private val label by lazy {
        host.createTextField("[dayLength]")
    }

    override fun init() {}

    override fun dispose() {}

    override fun getDisplay(): DisplayObject = label

    override fun updateColors() {
        applyColors()
    }

    override fun update() {
        label.setText(MomentModelUtil.formatDayLength(host.model))
        applyColors()
    }

    private fun applyColors() {
        label.setMultColor(host.getLabelColor())
        label.setAlpha(host.getLabelAlpha())
    }
}
