/*
 * Opens the alarm list screen from the window's context.
 */
package app.host

import android.content.Intent
import yo.host.ui.alarm.AlarmListActivity

internal class StartAlarmListAction(private val window: LandscapeWindow) : () -> Unit {
    override fun invoke() {
        val intent = Intent(window.context, AlarmListActivity::class.java)
        // CLEAR_TOP makes Android reuse an instance already in the task and close any activities
        // above it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        window.context.startActivity(intent)
    }

}
