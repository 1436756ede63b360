package yo.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.home.MainFragment
import host.Host
import rs.lib.mp.event.EventStream
import yo.app.R

/**
 * The launcher activity, which shows the main screen (app.home.MainFragment) once the model is
 * loaded.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Dispatched when the activity's configuration changes while it runs, e.g. its orientation.
     */
    val onConfigurationChange = EventStream<ConfigurationChangeEvent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        // The fragment transaction needs the container to have an id.
        root.id = R.id.main_content
        setContentView(root)
        // After a recreation the fragment manager restores MainFragment, so adding one again would
        // show two.
        if (savedInstanceState != null) return
        Host.getInstance().taskQueue.enqueue {
            // The activity may have finished while the task waited; no fragment is added then.
            if (isFinishing || isDestroyed) return@enqueue
            // commitNow, so findFragmentByTag finds the fragment right after this runs.
            supportFragmentManager.beginTransaction().add(root.id, MainFragment(), TAG).commitNow()
        }
    }

    /**
     * The main window goes back first, e.g. to the landscape shown before.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag(TAG) as? MainFragment
        // Before the fragment has a view, back goes straight to the default handling.
        if (fragment?.view != null && fragment.win.onBackPressed()) return
        super.onBackPressed()
    }

    /**
     * An intent to the running main screen (single-top), e.g. a place picked in the location
     * search, goes to MainFragment.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent, so later getIntent() calls return the newest intent.
        setIntent(intent)
        val fragment = supportFragmentManager.findFragmentByTag(TAG) as? MainFragment
        // An intent that comes before the fragment has a view is not forwarded; it is kept only as
        // the activity's intent.
        if (fragment?.view != null) fragment.onNewIntent(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChange.dispatch(ConfigurationChangeEvent(newConfig))
    }

    private companion object {
        const val TAG = "main"
    }
}
