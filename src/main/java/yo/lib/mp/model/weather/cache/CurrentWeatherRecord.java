package yo.lib.mp.model.weather.cache;

import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.json.JsonUtil;
import yo.lib.mp.model.weather.MomentWeather;
import yo.lib.mp.model.weather.WeatherRequest;

/**
 * The cached current weather of a location, read from the answer's "current" object.
 */
public class CurrentWeatherRecord extends WeatherCacheRecord {
    public final MomentWeather weather = new MomentWeather();

    public CurrentWeatherRecord(WeatherRequest request) {
        super(request);
    }

    @Override
    public void readJson(JsonObject json, long time) {
        // super runs first so the base record's state is set before the weather is read. A missing
        // "current" object resets every value to NaN or null.
        super.readJson(json, time);
        weather.readJson(JsonUtil.getElement(json, "current"));
    }
}
