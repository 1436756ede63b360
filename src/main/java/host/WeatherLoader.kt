package host

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManagerDelta
import yo.lib.mp.model.weather.WeatherLoadTask

/**
 * After start(), loads the current weather of each newly selected location.
 */
class WeatherLoader {
    fun start() {
        YoModel.locationManager.onChange.add { e: Event -> onLocationChange(e) }
    }

    private fun onLocationChange(e: Event) {
        val delta = (e as? DeltaEvent)?.delta as? LocationManagerDelta ?: return
        if (!delta.selection && !delta.all) return
        val manager = YoModel.locationManager
        val id = manager.selectedId ?: return
        WeatherLoadTask(manager.createWeatherRequest(id, "current")).start()
    }
}
