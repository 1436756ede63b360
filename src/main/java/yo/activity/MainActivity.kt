package yo.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.home.MainFragment
import host.Host

/**
 * The launcher activity, which shows the main screen (app.home.MainFragment) once the model is
 * loaded.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        root.id = View.generateViewId()
        setContentView(root)
        if (savedInstanceState != null) return
        Host.getInstance().taskQueue.enqueue {
            if (isFinishing || isDestroyed) return@enqueue
            supportFragmentManager.beginTransaction().add(root.id, MainFragment(), TAG).commitNow()
        }
    }

    private companion object {
        const val TAG = "main"
    }
}
