package wallpaper;

import yo.lib.mp.model.weather.WeatherRequest;

/**
 * The weather settings a provider settings screen opens with: a location's weather request, its
 * kind and the provider chosen for it.
 */
public final class WeatherSettings {
    private final WeatherRequest settings;

    public WeatherSettings(WeatherRequest settings) {
        // Kept as given: changes to the request show through getSettings().
        this.settings = settings;
    }

    public WeatherRequest getSettings() {
        return settings;
    }
}
