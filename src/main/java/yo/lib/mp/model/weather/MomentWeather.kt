package yo.lib.mp.model.weather

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.weather.part.Precipitation
import yo.lib.mp.model.weather.part.Sky

/**
 * The weather at one moment of a place, in the model's units (degrees Celsius, relative humidity in
 * percent): each value is NaN when the server gave none, [weatherId] one of the ids of
 * UserWeatherKt.
 */
class MomentWeather {
    var temperature = Float.NaN

    /**
     * The temperature the air feels like, humidity and wind counted in.
     */
    var feelsLike = Float.NaN
    var dewPoint = Float.NaN
    var humidity = Float.NaN
    var weatherId: String? = null
    val precipitation = Precipitation()

    /**
     * The sky part of the weather, which holds the same precipitation.
     */
    val sky = Sky(precipitation)

    fun readJson(json: JsonElement?) {
        temperature = JsonUtil.getDouble(json, "temperature").toFloat()
        feelsLike = JsonUtil.getDouble(json, "feelsLike").toFloat()
        dewPoint = JsonUtil.getDouble(json, "dewPoint").toFloat()
        humidity = JsonUtil.getDouble(json, "humidity").toFloat()
        weatherId = JsonUtil.getString(json, "weatherId")
        precipitation.readJson(JsonUtil.getElement(json, "precipitation"))
        sky.clouds.value = JsonUtil.getString(json, "clouds")
    }

    override fun toString(): String =
        "temperature=$temperature, feelsLike=$feelsLike, dewPoint=$dewPoint, humidity=$humidity, weatherId=$weatherId, precipitation=($precipitation)"
}
