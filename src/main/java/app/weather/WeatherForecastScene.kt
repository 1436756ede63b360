/*
 * Wraps a new RsButton in a PressableButton and, once added, gives it the stage theme's button
 * skin and a translated "Weather forecast" label, then turns off its interactivity before
 * applying.
 */
package app.weather

import app.scroll.PressableButton
import x6.Translator
import rs.lib.mp.gl.ui.RsButton

public class WeatherForecastScene : PressableButton(createButton()) {
    override fun doAdded() {
        val skin = requireStage().uiManager.theme.buttonSkin
        val button: RsButton = (getContent() as RsButton)
        button.setDefaultSkin(skin)
        button.label.setText(Translator.translate("Weather forecast"))
        button.setInteractive(false)
        button.apply()
    }

    companion object {
        private fun createButton(): RsButton {
            return RsButton()
        }
    }
}
