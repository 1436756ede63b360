/*
 * Builds the two settings intents, one for current weather and one for forecast weather. When a
 * source is passed, the intent carries that source's settings as a bundle; when it is null, the
 * intent carries only the action.
 */
package app.intent;

import android.content.Intent;

import wallpaper.WeatherSettings;

import support.WeatherBundles;

public final class WeatherIntents {
    /**
     * Shared instance; both builders are static, so it holds no state.
     */
    public static final WeatherIntents INSTANCE = new WeatherIntents();

    private WeatherIntents() {
    }

    public static final Intent createCurrentWeatherIntent(WeatherSettings wallpaperService) {
        Intent intent = new Intent("yo.lib.mp.ui.ACTION_CURRENT_WEATHER_SETTINGS");
        if (wallpaperService != null) {
            intent.putExtras(WeatherBundles.toBundle(wallpaperService.getSettings()));
        }
        return intent;
    }

    public static final Intent createForecastWeatherIntent(WeatherSettings wallpaperService) {
        Intent intent = new Intent("yo.lib.mp.ui.ACTION_FORECAST_WEATHER_SETTINGS");
        if (wallpaperService != null) {
            intent.putExtras(WeatherBundles.toBundle(wallpaperService.getSettings()));
        }
        return intent;
    }
}
