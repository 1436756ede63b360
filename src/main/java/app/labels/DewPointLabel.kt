/*
 * Shows the dew point, formatted from the host model's weather, in one text field. Update
 * refreshes the text and also reapplies the host's label color and alpha.
 */
package app.labels

import rs.lib.mp.pixi.DisplayObject
import text.TextField
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.WeatherUtil

class DewPointLabel() : BaseLabel() {
    private val label: TextField by lazy {
        host.createTextField("[dewPoint]")
    }

    override fun init() {}

    override fun dispose() {}

    override fun getDisplay(): DisplayObject = label

    override fun updateColors() {
        applyColors()
    }

    override fun update() {
        val moment: MomentWeather = host.model.weather
        label.setText(WeatherUtil.formatDewPoint(moment))
        applyColors()
    }

    /**
     * Shared by update and updateColors, so both calls tint the text field the same way.
     */
    private fun applyColors() {
        label.setMultColor(host.getLabelColor())
        label.setAlpha(host.getLabelAlpha())
    }
}
