package yo.lib.mp.model.weather.cache;

import java.util.TreeMap;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.json.JsonUtil;
import yo.lib.mp.model.weather.MomentWeather;
import yo.lib.mp.model.weather.WeatherRequest;

/**
 * The cached forecast of a location, read from the answer's "forecast" array: the weather of each
 * moment it gives, by time.
 */
public class ForecastWeatherRecord extends WeatherCacheRecord {
    public final TreeMap<Long, MomentWeather> moments = new TreeMap<>();

    public ForecastWeatherRecord(WeatherRequest request) {
        super(request);
    }

    @Override
    public void readJson(JsonObject json, long time) {
        super.readJson(json, time);
        // Cleared first so a new answer replaces all old moments. Without a "forecast" array the
        // record ends up empty.
        moments.clear();
        JsonArray forecast = JsonUtil.getArray(json, "forecast");
        if (forecast == null) return;
        for (JsonElement element : forecast) {
            MomentWeather weather = new MomentWeather();
            weather.readJson(element);
            // Kept sorted by time. A moment with no time is stored under 0, and two moments with
            // the same time keep only the later one.
            moments.put(JsonUtil.getLong(element, "time", 0L), weather);
        }
    }
}
