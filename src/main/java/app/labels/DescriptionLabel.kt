/*
 * Shows a text description of the host model's current weather. Update sets the text and then
 * reapplies the host's label color and alpha; updateColors does only the recoloring.
 */
package app.labels

import rs.lib.mp.pixi.DisplayObject
import text.TextField
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.WeatherUtil

class DescriptionLabel() : BaseLabel() {
    /**
     * Created on first use by getDisplay or update, because init is empty, so host must be ready
     * by then.
     */
    private val label: TextField by lazy {
        host.createTextField("[description]")
    }

    override fun init() {}

    override fun dispose() {}

    override fun getDisplay(): DisplayObject = label

    override fun updateColors() {
        applyColors()
    }

    override fun update() {
        val moment: MomentWeather = host.model.weather
        label.setText(WeatherUtil.formatDescription(moment))
        applyColors()
    }

    private fun applyColors() {
        label.setMultColor(host.getLabelColor())
        label.setAlpha(host.getLabelAlpha())
    }
}
