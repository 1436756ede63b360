package scheduling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Wakes the app for weather updates with the alarm manager where workers are not used (see
 * core.BuildInfo.useWorkers): start() sets an inexact hourly alarm that broadcasts [ACTION].
 */
class AlarmScheduler(private val context: Context) {
    fun start() {
        // The explicit package means only this app receives the broadcast.
        val intent = Intent(ACTION).setPackage(context.packageName)
        // The same request code and intent give the same PendingIntent, so calling start() again
        // replaces the alarm instead of adding one.
        val pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Elapsed time that does not wake the device; the first alarm comes about an hour from
        // now.
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pending)
    }

    companion object {
        const val ACTION = "yo.app.action.WEATHER_UPDATE"
    }
}
