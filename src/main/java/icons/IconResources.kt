package icons

import yo.app.R

/**
 * The weather icons: drawables weather_icon_0 to weather_icon_7 in the order of WeatherIconPicker's
 * indices. Ids of one resource type follow the names' order, so index i is [baseIconId] + i.
 */
object IconResources {
    /**
     * A getter, so the id is read from R at each access.
     */
    val baseIconId: Int
        get() = R.drawable.weather_icon_0
}
