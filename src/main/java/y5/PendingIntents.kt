package y5

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Pending intents as the system wants them: immutable from Android 6 on, which Android 12 requires.
 */
object PendingIntents {
    @JvmStatic
    fun getActivity(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
        // FLAG_IMMUTABLE exists from API 23; before that nothing is added, and the caller's flags
        // are always kept.
        val immutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        return PendingIntent.getActivity(context, requestCode, intent, flags or immutable)
    }
}
