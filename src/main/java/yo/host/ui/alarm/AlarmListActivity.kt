package yo.host.ui.alarm

import android.content.Intent
import android.os.Bundle
import android.provider.AlarmClock
import androidx.appcompat.app.AppCompatActivity

/**
 * Opens the alarms of the device's clock app, then closes.
 */
class AlarmListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(AlarmClock.ACTION_SHOW_ALARMS)
        // Without an app that handles the intent nothing opens, instead of startActivity throwing.
        if (intent.resolveActivity(packageManager) != null) startActivity(intent)
        // Finishes either way: this activity has no screen of its own.
        finish()
    }
}
