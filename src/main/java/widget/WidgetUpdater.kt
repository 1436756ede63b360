package widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import rs.lib.mp.event.Event
import yo.lib.mp.model.weather.WeatherManager

/**
 * Keeps the app's home-screen widgets up to date where workers do not (see
 * core.BuildInfo.useWorkers): after start(), each weather load asks them to redraw.
 */
class WidgetUpdater(private val context: Context) {
    fun start() {
        WeatherManager.onChange.add { _: Event -> requestUpdate() }
    }

    private fun requestUpdate() {
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName))
    }
}
