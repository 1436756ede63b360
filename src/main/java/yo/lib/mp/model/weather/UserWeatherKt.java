/*
 * Constants for user-reported weather: six weather IDs, JSON key names and a default expiration
 * age. idToDescription maps each of the six IDs to an English label, so "partlyCloudy" maps to
 * "Partly Cloudy".
 */
package yo.lib.mp.model.weather;

import java.util.Map;

import collections.Maps;

import tuples.Tuples;

public final class UserWeatherKt {
    public static final String ID_WEATHER_CLEAR = "clear";
    public static final String ID_WEATHER_OVERCAST = "overcast";
    public static final String ID_WEATHER_PARTLY_CLOUDY = "partlyCloudy";
    public static final String ID_WEATHER_RAIN = "rain";
    public static final String ID_WEATHER_SNOW = "snow";
    public static final String ID_WEATHER_THUNDERSTORM = "thunderstorm";
    /**
     * 900000 is 15 minutes when counted in milliseconds, the unit the expirationAgeMs key names.
     */
    private static final long EXPIRATION_AGE_DEFAULT = 900000;
    private static final String KEY_EXPIRATION_AGE_MS = "expirationAgeMs";
    private static final String KEY_GMT_OBSERVED = "gmtObserved";
    private static final String KEY_WEATHER = "weather";
    private static final String KEY_WEATHER_ID = "weatherId";
    static final Map<String, String> idToDescription = Maps.mapOf(Tuples.to(ID_WEATHER_RAIN, "Rain"), Tuples.to(ID_WEATHER_OVERCAST, "Overcast"), Tuples.to(ID_WEATHER_PARTLY_CLOUDY, "Partly Cloudy"), Tuples.to(ID_WEATHER_CLEAR, "Clear"), Tuples.to(ID_WEATHER_THUNDERSTORM, "Thunderstorm"), Tuples.to(ID_WEATHER_SNOW, "Snow"));
}
