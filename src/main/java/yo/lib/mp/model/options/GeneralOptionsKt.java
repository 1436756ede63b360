/*
 * Public string IDs for four features: radar, the radar button, the report-weather button and
 * unlimited radar.
 */
package yo.lib.mp.model.options;

public final class GeneralOptionsKt {
    public static final String ID_FEATURE_RADAR = "radar";
    public static final String ID_FEATURE_RADAR_BUTTON = "radarButton";
    public static final String ID_FEATURE_REPORT_WEATHER_BUTTON = "reportWeatherButton";
    public static final String ID_FEATURE_UNLIMITED_RADAR = "unlimitedRadar";
}
