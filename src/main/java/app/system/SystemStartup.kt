package app.system

import android.app.Application

/**
 * Runs once the system context is stored: reports what the platform lacks.
 */
object SystemStartup {
    fun start(application: Application) {
        // Only a warning: the start goes on without the native library.
        if (RsSystemContext.nativeUnavailable) {
            SystemLog.warn("${application.packageName}: the rslibMp native library is missing")
        }
    }
}
