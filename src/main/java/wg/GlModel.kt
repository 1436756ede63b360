package wg

import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.CurrentWeatherRecord

/**
 * The live wallpaper's model: the home [location] with its weather, and the moment there that the
 * landscape shows, now, with the weather loaded for the home (the cached one at first).
 */
class GlModel {
    val location = Location(LocationId.HOME)

    val model = MomentModel()

    /**
     * Change events for other locations are ignored; the field lets dispose() remove this same
     * listener.
     */
    private val weatherListener = EventListener<Event> { e ->
        if ((e as? DataEvent)?.data == location.mainId) readWeather()
    }

    init {
        // The location info is set only when the collection already has it.
        LocationInfoCollection.getOrNull(location.mainId)?.let { model.setLocationInfo(it) }
        model.apply()
        // Reads the cached weather once at start, before any change event comes.
        readWeather()
        WeatherManager.onChange.add(weatherListener)
    }

    private fun readWeather() {
        val record = WeatherManager.getCache().getRecord(location.weather.current.createRequest(), false)
        // A missing or unloaded record leaves the model's weather as it is.
        if (record !is CurrentWeatherRecord || !record.isWeatherLoaded) return
        model.weatherController.setWeather(record.weather)
    }

    fun dispose() {
        WeatherManager.onChange.remove(weatherListener)
        // Also stops the current weather's auto-update.
        location.weather.current.setAutoUpdate(false)
    }
}
