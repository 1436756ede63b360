package splash

import rs.lib.mp.task.CompositeTask
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.weather.WeatherLoadTask

/**
 * Loads the weather that the first screen shows: the home's current weather and forecast.
 */
class SplashLoader {
    fun load(): CompositeTask {
        val task = CompositeTask()
        for (requestId in listOf("current", "forecast")) {
            val request = YoModel.locationManager.createWeatherRequest(LocationId.HOME, requestId)
            task.add(WeatherLoadTask(request), true)
        }
        task.start()
        return task
    }
}
