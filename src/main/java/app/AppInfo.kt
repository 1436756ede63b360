package app

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import core.AppContext

/**
 * The installed app's version, from its package.
 */
object AppInfo {
    /**
     * Asked of the package manager on each read; nothing is cached.
     */
    private val packageInfo: PackageInfo
        get() {
            val context = AppContext.getContext()
            return context.packageManager.getPackageInfo(context.packageName, 0)
        }

    /**
     * The version name, such as "2.31.3".
     */
    fun installVersion(): String = packageInfo.versionName ?: ""

    /**
     * The version code.
     */
    fun buildNumber(): String = getVersionCode().toString()

    /**
     * PackageInfoCompat gives the long version code on every API level.
     */
    fun getVersionCode(): Long = PackageInfoCompat.getLongVersionCode(packageInfo)

    /**
     * A debuggable build, made for testing.
     */
    fun isTestBuild(): Boolean = (AppContext.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
