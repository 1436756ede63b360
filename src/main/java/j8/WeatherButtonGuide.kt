/*
 * Sets up the launcher guide that points at the host's weather target, with a Fix Weather label
 * and the report weather button id.
 */
package j8

import w6.TargetView
import x6.Localizer

class WeatherButtonGuide(host: GuideActivityHost) : LauncherGuideBase(host) {

    init {
        launchId ="ugc_weather_button_guide_launch"
        text = Localizer.get("Fix Weather")
        buttonId = "reportWeatherButton"
    }

    override fun createTarget(): TargetView {
        return guideHost.weatherTarget
    }
}
