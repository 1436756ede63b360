package yo.lib.mp.model.weather

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.weather.part.Precipitation

/**
 * The weather at one moment of a place, in the model's units (degrees Celsius): [temperature] is
 * NaN when the server gave none, [weatherId] one of the ids of UserWeatherKt.
 */
class MomentWeather {
    var temperature = Float.NaN
    var weatherId: String? = null
    val precipitation = Precipitation()

    fun readJson(json: JsonElement?) {
        val value = JsonUtil.getElement(json, "temperature")
        temperature = if (value == null) Float.NaN else JsonUtil.getDouble(json, "temperature").toFloat()
        weatherId = JsonUtil.getString(json, "weatherId")
        precipitation.readJson(JsonUtil.getElement(json, "precipitation"))
    }

    override fun toString(): String = "temperature=$temperature, weatherId=$weatherId, precipitation=($precipitation)"
}
