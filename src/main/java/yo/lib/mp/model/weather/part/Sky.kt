package yo.lib.mp.model.weather.part

import rs.lib.mp.event.ObservableValue

/**
 * The sky of a moment's weather: what falls from it, and its [clouds].
 */
class Sky(val precipitation: Precipitation) {
    /**
     * The cloud cover: "clear", "fair", "partlyCloudy", "mostlyCloudy" or "overcast"; null when
     * not known.
     */
    val clouds = ObservableValue<String?>(null)
}
