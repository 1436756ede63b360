package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import x6.Localization
import yo.app.R

/**
 * Posts the app's weather notifications, each kind on its own channel: the rain coming and the
 * leap of tomorrow's temperature. start() creates the channels up front where workers do not
 * post them (see core.BuildInfo.useWorkers); a post creates its channel when it is missing.
 */
class Notifier(private val context: Context) {
    fun start() {
        createChannel(RAIN_CHANNEL_ID, "Rain")
        createChannel(TEMPERATURE_LEAP_CHANNEL_ID, "Temperature leap")
    }

    /**
     * Rain is coming to [locationName] at [timeText], the device's time of day.
     */
    fun notifyRain(locationName: String, timeText: String) {
        // Each post creates its channel first, since start() may not have run; an existing channel
        // is left as it is.
        createChannel(RAIN_CHANNEL_ID, "Rain")
        post(RAIN_NOTIFICATION_ID, NotificationCompat.Builder(context, RAIN_CHANNEL_ID)
            .setSmallIcon(R.drawable.weather_icon_5)
            .setContentTitle(Localization.translate("Rain is coming"))
            .setContentText("$locationName, $timeText"))
    }

    /**
     * Tomorrow's temperature at [locationName] will differ from now's by [delta] degrees: [text]
     * says both.
     */
    fun notifyTemperatureLeap(locationName: String, delta: Float, text: String) {
        createChannel(TEMPERATURE_LEAP_CHANNEL_ID, "Temperature leap")
        // A delta of zero counts as colder.
        val title = if (delta > 0) "Warmer tomorrow" else "Colder tomorrow"
        post(TEMPERATURE_LEAP_NOTIFICATION_ID, NotificationCompat.Builder(context, TEMPERATURE_LEAP_CHANNEL_ID)
            .setSmallIcon(R.drawable.t0)
            .setContentTitle(Localization.translate(title))
            .setContentText("$locationName, $text"))
    }

    private fun post(id: Int, builder: NotificationCompat.Builder) {
        val manager = NotificationManagerCompat.from(context)
        // With notifications turned off, nothing is posted and the caller is not told.
        if (!manager.areNotificationsEnabled()) return
        // A tap on the notification removes it.
        builder.setAutoCancel(true)
        manager.notify(id, builder.build())
    }

    private fun createChannel(id: String, name: String) {
        // Below Android 8 there are no channels; NotificationCompat then ignores the builder's
        // channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel that already exists is left untouched.
        if (manager.getNotificationChannel(id) != null) return
        manager.createNotificationChannel(NotificationChannel(id, Localization.translate(name), NotificationManager.IMPORTANCE_DEFAULT))
    }

    companion object {
        const val RAIN_CHANNEL_ID = "rain"
        const val TEMPERATURE_LEAP_CHANNEL_ID = "temperature_leap"
        /**
         * One id per kind: a new rain post replaces the last rain notification, and likewise for
         * temperature.
         */
        const val RAIN_NOTIFICATION_ID = 1
        const val TEMPERATURE_LEAP_NOTIFICATION_ID = 2
    }
}
