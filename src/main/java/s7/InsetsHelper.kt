package s7

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

object InsetsHelper {
    /**
     * Lays the activity out edge to edge, with [view] padded clear of the system bars.
     */
    @JvmStatic
    fun apply(activity: Activity, view: View) {
        // Content now draws under the system bars, so only the padding below keeps the view clear
        // of them.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            // Returned unconsumed, so the view's children still receive the insets.
            insets
        }
    }
}
