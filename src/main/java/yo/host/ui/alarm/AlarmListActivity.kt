package yo.host.ui.alarm

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import yo.app.R

/**
 * The list of the user's alarms.
 */
class AlarmListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.alarms) })
    }
}
