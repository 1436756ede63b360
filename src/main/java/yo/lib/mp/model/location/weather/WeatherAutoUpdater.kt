package yo.lib.mp.model.location.weather

import time.Timer

/**
 * Keeps a location's current weather up to date while enabled: it loads at once, then every
 * [INTERVAL_MS]; a load takes the cached weather while that is up to date. [background] loads
 * tell the server that nobody is looking.
 */
class WeatherAutoUpdater(private val weather: CurrentWeather) {
    var background = false

    var isEnabled = false
        private set

    private val timer = Timer(INTERVAL_MS)

    init {
        timer.onTick.add { update() }
    }

    fun setEnabled(value: Boolean) {
        // Setting the same value again does nothing, so the timer is not restarted.
        if (isEnabled == value) return
        isEnabled = value
        if (!value) {
            timer.stop()
            return
        }
        // Loads at once instead of waiting for the first interval.
        update()
        timer.start()
    }

    private fun update() {
        // maxAgeMs is 0, so each tick loads unless a load is already under way.
        weather.loadWeather(false, 0L, background)
    }

    companion object {
        const val INTERVAL_MS = 5 * 60 * 1000L
    }
}
