package j8

import j8.GuideActivityHost as GuideHost
import w6.TargetView as GuideTarget
import x6.Localizer

class WeatherButtonGuide(host: GuideHost) : LauncherGuideBase(host) {

    init {
        // The launch id and button id tie this guide to the weather report button.
        launchId ="ugc_weather_button_guide_launch"
        text = Localizer.get("Fix Weather")
        buttonId = "reportWeatherButton"
    }

    override fun createTarget(): GuideTarget {
        return guideHost.weatherTarget
    }
}
