package version

import app.AppInfo

/**
 * Where the app's version comes from: the installed package.
 */
object Versions {
    @JvmField
    val source = AppInfo
}
