package device

import android.app.ActivityManager
import android.content.Context
import app.system.RsSystemContext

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
}
