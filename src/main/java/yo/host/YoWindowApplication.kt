package yo.host

import android.app.Application
import android.content.res.Configuration
import android.os.Handler
import androidx.work.Configuration as WorkConfiguration
import host.Host
import model.Model
import yo.host.worker.MainThreadExecutor

/**
 * The app's Application: starts the host, which sets everything else going. WorkManager starts
 * on first use with the default configuration.
 */
class YoWindowApplication : Application(), WorkConfiguration.Provider {
    /**
     * Read by WorkManager when it first initialises; this gives its default settings.
     */
    override val workManagerConfiguration: WorkConfiguration
        get() = WorkConfiguration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Set up before the host starts, on the main looper, ahead of anything the host sets
        // going.
        MainThreadExecutor.init(Handler(mainLooper))
        Host.start2(this)
        Host.getInstance().setModel(Model())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The host hears configuration changes after the platform has handled them.
        Host.getInstance().onConfigurationChanged(newConfig)
    }
}
