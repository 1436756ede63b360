package device

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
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
        return info.availMem / (1024 * 1024)
    }

    /**
     * Keeps the intent [activity] has just started for crash reports, which then tell what the
     * app last opened.
     */
    @JvmStatic
    fun reportIntent(activity: Activity, intent: Intent) {
        CrashReporter.putValue("startedIntent", activity.localClassName + ": " + intent.toUri(0))
    }
}
