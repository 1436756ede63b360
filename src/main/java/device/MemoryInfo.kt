package device

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import app.system.RsSystemContext
import core.CrashReporter

object MemoryInfo {
    /**
     * Memory the system has available, in megabytes.
     */
    @JvmStatic
    fun getAvailableMb(): Long {
        val context = RsSystemContext.get().context
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        // Bytes to whole megabytes, rounded down: 1,572,864,000 bytes gives 1500.
        return info.availMem / (1024 * 1024)
    }

    /**
     * Keeps the intent [activity] has just started for crash reports, which then tell what the
     * app last opened.
     */
    @JvmStatic
    fun reportIntent(activity: Activity, intent: Intent) {
        // localClassName is the class name without the package prefix; toUri(0) writes the intent
        // as a URI string.
        CrashReporter.putValue("startedIntent", activity.localClassName + ": " + intent.toUri(0))
    }

    /**
     * The system is low on memory: work that can wait should not start now.
     */
    @JvmStatic
    val lowMemory: Boolean
        get() {
            val context = RsSystemContext.get().context
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            // lowMemory is the system's own flag, set once available memory falls to its
            // threshold.
            return info.lowMemory
        }

    /**
     * The screen is on (interactive).
     */
    @JvmStatic
    fun isScreenOn(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    /**
     * The app's process is in the foreground: the user sees one of its screens.
     */
    @JvmStatic
    fun isInForeground(context: Context): Boolean {
        // Only IMPORTANCE_FOREGROUND counts. A process that is visible but not in front gives
        // false.
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    /**
     * Running under Robolectric rather than on a device.
     */
    @JvmStatic
    fun isTestEnvironment(): Boolean = Build.FINGERPRINT == "robolectric"

    /**
     * Some activity on the device handles [intent].
     */
    @JvmStatic
    fun canHandle(activity: Activity, intent: Intent): Boolean =
        activity.packageManager.resolveActivity(intent, 0) != null
}
