package splash

import rs.lib.mp.task.CompositeTask
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.weather.WeatherLoadTask

/**
 * Loads the weather that the first screen shows: the home's current weather and forecast.
 */
class SplashLoader {
    /**
     * The first screen shows the current weather.
     */
    var isCurrent = true

    /**
     * The first screen shows the forecast.
     */
    var isForecast = true

    /**
     * Starts one weather load for the home location per wanted kind. With both flags off, the task
     * starts empty. The returned task is already started.
     */
    fun load(): CompositeTask {
        val task = CompositeTask()
        val requestIds = listOfNotNull("current".takeIf { isCurrent }, "forecast".takeIf { isForecast })
        for (requestId in requestIds) {
            val request = YoModel.locationManager.createWeatherRequest(LocationId.HOME, requestId)
            task.add(WeatherLoadTask(request), true)
        }
        task.start()
        return task
    }
}
